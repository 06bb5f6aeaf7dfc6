package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Stand-in for Minecraft 26.1's CompoundTag: named booleans,
 * strings, long arrays and compounds, written in NBT's binary layout.
 */
public final class CompoundTag implements Tag {
    /**
     * The codec passes the tag through by a cast, where the game's codec converts through NBT ops.
     */
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag, saved -> (CompoundTag) saved);
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public Set<String> keySet() { return tags.keySet(); }
    /**
     * Only the four kinds above can be written: any other Tag makes write throw, unlike the game's
     * full tag set.
     */
    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putString(String key, String value) { tags.put(key, value); }
    public void putBoolean(String key, boolean value) { tags.put(key, value); }
    public void putLongArray(String key, long[] value) { tags.put(key, value.clone()); }

    private <T> Optional<T> get(String key, Class<T> type) {
        return Optional.ofNullable(tags.get(key)).filter(type::isInstance).map(type::cast);
    }

    public Optional<String> getString(String key) { return get(key, String.class); }
    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return get(key, Boolean.class).orElse(fallback); }
    public Optional<long[]> getLongArray(String key) { return get(key, long[].class).map(long[]::clone); }
    public Optional<CompoundTag> getCompound(String key) { return get(key, CompoundTag.class); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            Object value = entry.getValue();
            out.writeByte(value instanceof Boolean ? 1 : value instanceof String ? 8 : value instanceof CompoundTag ? 10 : 12);
            out.writeUTF(entry.getKey());
            switch (value) {
                case Boolean b -> out.writeByte(b ? 1 : 0);
                case String s -> out.writeUTF(s);
                case CompoundTag c -> c.write(out);
                case long[] longs -> {
                    out.writeInt(longs.length);
                    for (long l : longs) out.writeLong(l);
                }
                default -> throw new IOException("Unknown tag " + value);
            }
        }
        out.writeByte(0);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, switch (type) {
                // A boolean goes out as a byte tag, id 1, and comes back as a Boolean, so any byte
                // tag read becomes true or false.
                case 1 -> in.readByte() != 0;
                case 8 -> in.readUTF();
                case 10 -> read(in);
                case 12 -> {
                    long[] longs = new long[in.readInt()];
                    for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                    yield longs;
                }
                default -> throw new IOException("Unknown tag type " + type);
            });
        }
        return tag;
    }
}
