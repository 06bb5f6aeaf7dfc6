package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft 26.1's FriendlyByteBuf over a netty buffer. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public ByteBuf unwrap() { return source; }
    public int readableBytes() { return source.readableBytes(); }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public void writeInt(int value) { source.writeInt(value); }
    public int readInt() { return source.readInt(); }
    public void writeBoolean(boolean value) { source.writeBoolean(value); }
    public boolean readBoolean() { return source.readBoolean(); }

    public void writeUtf(String text, int maxLength) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // This throws IllegalArgumentException where the game throws netty's EncoderException; the
        // limits match, e.g. a maximum of 32767 allows 98301 bytes.
        if (text.length() > maxLength || bytes.length > maxLength * 3)
            throw new IllegalArgumentException("String too big (was " + text.length() + ", max " + maxLength + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3 || length > source.readableBytes())
            throw new IllegalArgumentException("Invalid string length " + length);
        String text = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long " + text.length());
        return text;
    }

    public void writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }
    public void writeIdentifier(Identifier id) { writeUtf(id.toString(), 32767); }
    public Identifier readIdentifier() { return Identifier.parse(readUtf(32767)); }

    /**
     * Only a CompoundTag or null can be written here; any other Tag fails the cast.
     */
    public void writeNbt(Tag tag) {
        try {
            if (tag == null) {
                source.writeByte(0);
            } else {
                source.writeByte(10);
                ((CompoundTag) tag).write(new ByteBufOutputStream(source));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompoundTag readNbt() {
        try {
            // No size limit is kept while reading, unlike the game's NBT accounter, and an
            // IOException comes back unchecked instead of as a netty codec exception.
            return source.readByte() == 0 ? null : CompoundTag.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
