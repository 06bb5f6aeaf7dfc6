/*
 * Each test encodes a request with the serverbound registry, queues it on a player's inbound
 * queue, ticks the server once, and decodes everything queued for that player as replies. So both
 * the codecs and the server handlers run as they would in the game. The tests place command blocks
 * at height 64 in the overworld and check reply fields: row order, page clamping, translation keys
 * for errors, length caps and the group limit. The last test writes raw buffers to check that
 * decoders throw on counts they must refuse.
 */
package com.example.myfirstmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myfirstmod.BrowserPackets.*;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

import org.junit.jupiter.api.Test;

/** The server's rules that the jobs rest on, driven by request payloads that cross as bytes as in the game. */
class ServerRulesTest extends StandInWorld {
    /**
     * Dimension id for blocks placed through place(), which always go into the overworld.
     */
    private static final Identifier OVERWORLD = Level.OVERWORLD.identifier();

    /**
     * One tick is enough to handle the queued request, and draining until poll gives null also
     * collects anything else queued for that client, not only the reply to this request.
     */
    private List<CustomPacketPayload> send(ServerPlayer from, CustomPacketPayload request) {
        from.fromClient.add(PayloadTypeRegistry.serverboundPlay().encode(request));
        server.tickServer(() -> true);
        List<CustomPacketPayload> replies = new ArrayList<>();
        for (byte[] bytes; (bytes = from.toClient.poll()) != null; )
            replies.add(PayloadTypeRegistry.clientboundPlay().decode(bytes));
        return replies;
    }

    @SuppressWarnings("unchecked")
    private <T> T ask(CustomPacketPayload request) {
        // Takes the first reply sent to the default player; with no reply getFirst throws, and a
        // reply of another type fails with ClassCastException where the caller assigns it.
        return (T) send(player, request).getFirst();
    }

    @Test
    void rowsAreSortedByPositionAndAPageOverTheLastIsClamped() {
        // Three blocks with two rows per page give pages 0 and 1, so the requested page 99 comes
        // back as page 1 and holds only the third block, (20, 64, 8).
        place(20, 8, "say b");
        place(2, 8, "say a");
        place(-9, -9, "say c");
        ListReply last = ask(new ListRequest(1, 99, 2, 5));
        assertEquals(1, last.page());
        assertEquals(List.of(new BlockPos(20, 64, 8)), last.entries().stream().map(Entry::pos).toList());
        // Page 0 holds the other two blocks, with (-9, 64, -9) ahead of (2, 64, 8), whatever order
        // they were placed in.
        assertEquals(List.of(new BlockPos(-9, 64, -9), new BlockPos(2, 64, 8)),
                ((ListReply) ask(new ListRequest(2, 0, 2, 5))).entries().stream().map(Entry::pos).toList());
    }

    @Test
    void anEmptyCommandIsNotRunAndAnEmptyNameClears() {
        // A block with an empty command is refused with a translation key, and renaming with an
        // empty string removes the custom name rather than setting it to "".
        CommandBlockEntity block = place(3, 3, "");
        block.getCommandBlock().setCustomName(Component.literal("Door"));
        assertEquals("browser.myfirstmod.no_command",
                ((RunReply) ask(new RunRequest(1, OVERWORLD, block.getBlockPos(), 0))).message());
        send(player, new RenameRequest(OVERWORLD, block.getBlockPos(), ""));
        assertEquals(null, block.getCommandBlock().getCustomName());
    }

    @Test
    void aMemberThatIsNoCommandBlockIsListedAsMissing() {
        BlockPos pos = new BlockPos(500, 64, 500);
        // "create_add" makes a group that already holds the given position, though no block stands
        // there; its id comes back in the first group of the reply.
        String id = ((GroupReply) ask(new GroupRequest(1, "create_add", "", "Far", pos, 0))).groups().getFirst().id();
        Entry entry = ((ListReply) ask(new GroupRequest(2, "members", id, "", BlockPos.ZERO, 0))).entries().getFirst();
        // Asking for the members of that group answers with a ListReply whose row for the empty
        // position reports MISSING with empty preview and name.
        assertEquals(new Entry(pos, "MISSING", "", "", false), entry);
    }

    @Test
    void previewAndNameStayWithinTheirLimits() {
        // A 500 character command and a 100 character name are cut down to PREVIEW_LENGTH and 64
        // characters in the row.
        place(1, 1, "x".repeat(500)).getCommandBlock().setCustomName(Component.literal("n".repeat(100)));
        Entry entry = ((ListReply) ask(new ListRequest(1, 0, 10, 0))).entries().getFirst();
        assertEquals(BrowserPackets.PREVIEW_LENGTH, entry.preview().length());
        assertEquals(64, entry.name().length());
    }

    @Test
    void onlyAPlayerWhoMayUseCommandBlocksIsServed() {
        // The last constructor flag is false here, unlike the default player, so this player may
        // not use command blocks.
        ServerPlayer guest = new ServerPlayer(level, new BlockPos(8, 64, 8), true, false);
        CommandBlockEntity block = place(3, 3, "say a");
        String denied = "browser.myfirstmod.no_permission";
        assertEquals(denied, ((ListReply) send(guest, new ListRequest(1, 0, 10, 0)).getFirst()).error());
        assertEquals(denied, ((RunReply) send(guest, new RunRequest(2, OVERWORLD, block.getBlockPos(), 0)).getFirst()).message());
        assertEquals(denied, ((GroupReply) send(guest, new GroupRequest(3, "create", "", "x", BlockPos.ZERO, 0)).getFirst()).error());
        // A refused rename gets no reply at all, so the only proof is that the name stayed unset.
        assertTrue(send(guest, new RenameRequest(OVERWORLD, block.getBlockPos(), "x")).isEmpty());
        assertEquals(null, block.getCommandBlock().getCustomName());
    }

    @Test
    void aBlockElsewhereIsMissing() {
        BlockPos pos = place(3, 3, "say a").getBlockPos();
        String missing = "browser.myfirstmod.missing";
        // The block exists at this position, but in the overworld, so asking for it in the Nether
        // must fail as missing, with no data in the reply.
        OpenReply otherDimension = ask(new OpenRequest(1, Level.NETHER.identifier(), pos, 0));
        assertEquals(missing, otherDimension.error());
        assertEquals(null, otherDimension.data());
        // Stop answers with a RunReply, and a position next to the block, where nothing stands,
        // counts as missing too.
        assertEquals(missing, ((RunReply) ask(new StopRequest(2, OVERWORLD, new BlockPos(4, 64, 3), 0))).message());
        assertEquals(missing, ((OpenReply) ask(new OpenRequest(3, OVERWORLD, new BlockPos(900, 64, 900), 0))).error());
    }

    @Test
    void unknownGroupsAndTheGroupLimit() {
        // An unknown group id is refused with the same key whether the reply is a GroupReply or,
        // for "members", a ListReply.
        assertEquals("browser.myfirstmod.group_missing",
                ((GroupReply) ask(new GroupRequest(1, "rename", "nope", "x", BlockPos.ZERO, 0))).error());
        assertEquals("browser.myfirstmod.group_missing",
                ((ListReply) ask(new GroupRequest(2, "members", "nope", "", BlockPos.ZERO, 0))).error());
        // 128 creates all succeed, which the final count of 128 confirms; the 129th is refused
        // with group_limit and adds nothing.
        for (int i = 0; i < 128; i++) ask(new GroupRequest(3, "create", "", "g" + i, BlockPos.ZERO, 0));
        GroupReply full = ask(new GroupRequest(4, "create", "", "one more", BlockPos.ZERO, 0));
        assertEquals("browser.myfirstmod.group_limit", full.error());
        assertEquals(128, ((GroupReply) ask(new GroupRequest(5, "list", "", "", BlockPos.ZERO, 0))).groups().size());
    }

    @Test
    void decodersRejectCountsOverTheirLimits() {
        // Writes a ListReply by hand in the order its codec reads, ending right after a row count
        // of MAX_ROWS + 1. With no rows following, running out of bytes would throw
        // IndexOutOfBoundsException, so an IllegalArgumentException shows the count itself was
        // refused.
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        buf.writeVarInt(1);
        buf.writeIdentifier(OVERWORLD);
        buf.writeInt(0);
        buf.writeInt(0);
        buf.writeVarInt(0);
        buf.writeVarInt(20);
        buf.writeUtf("", 128);
        buf.writeVarInt(BrowserPackets.MAX_ROWS + 1);
        assertThrows(IllegalArgumentException.class, () -> ListReply.CODEC.decode(buf));
        var markers = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        // Encoding a LocateReply with two markers passes without error; the check that fails is on
        // the decoding side.
        LocateReply.CODEC.encode(markers, new LocateReply(1, OVERWORLD, 1,  "",
                List.of(new Marker(BlockPos.ZERO, "AUTO"), new Marker(BlockPos.ZERO, "AUTO"))));
        assertThrows(IllegalArgumentException.class, () -> LocateReply.CODEC.decode(markers));
    }
}
