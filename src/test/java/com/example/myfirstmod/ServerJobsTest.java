package com.example.myfirstmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myfirstmod.BrowserPackets.*;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.ModLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's jobs, driven by request payloads that cross as bytes the way the game joins them. */
class ServerJobsTest {
    private static final Identifier OVERWORLD = Level.OVERWORLD.identifier();
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = new ServerPlayer(level, new BlockPos(8, 64, 8), true, true);

    @BeforeAll
    static void boot() {
        ModLoader.load(false);
    }

    private CommandBlockEntity place(int x, int z, String command) {
        BlockPos pos = new BlockPos(x, 64, z);
        level.setBlock(pos, Blocks.COMMAND_BLOCK.defaultBlockState(), 3);
        CommandBlockEntity block = (CommandBlockEntity) level.getChunkSource().getChunkNow(x >> 4, z >> 4).getBlockEntity(pos);
        block.getCommandBlock().setCommand(command);
        return block;
    }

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
        return (T) send(player, request).getFirst();
    }

    @Test
    void listsTheBlocksInRangeSortedAndPaged() {
        place(40, 8, "say far");
        place(20, 8, "say b");
        place(2, 8, "say a");
        place(-9, -9, "say c");
        ListReply all = ask(new ListRequest(1, 0, 10, 1));
        assertEquals(3, all.total());
        assertEquals(List.of(new BlockPos(-9, 64, -9), new BlockPos(2, 64, 8), new BlockPos(20, 64, 8)),
                all.entries().stream().map(Entry::pos).toList());
        assertEquals("REDSTONE", all.entries().getFirst().kind());
        ListReply last = ask(new ListRequest(2, 99, 3, 5));
        assertEquals(1, last.page());
        assertEquals(4, last.total());
        assertEquals(List.of(new BlockPos(40, 64, 8)), last.entries().stream().map(Entry::pos).toList());
        assertEquals(1, ((ListReply) ask(new ListRequest(3, 0, 10, 0))).total());
    }

    @Test
    void previewAndNameStayWithinTheirLimits() {
        place(1, 1, "x".repeat(500)).getCommandBlock().setCustomName(Component.literal("n".repeat(100)));
        Entry entry = ((ListReply) ask(new ListRequest(1, 0, 10, 0))).entries().getFirst();
        assertEquals(BrowserPackets.PREVIEW_LENGTH, entry.preview().length());
        assertEquals(64, entry.name().length());
    }

    @Test
    void openSendsASnapshotThatLoadsBackAsACommandBlock() {
        place(3, 3, "say hi");
        OpenReply reply = ask(new OpenRequest(7, OVERWORLD, new BlockPos(3, 64, 3), 0));
        BlockEntity snapshot = BlockEntity.loadStatic(reply.pos(), Block.stateById(reply.stateId()), reply.data(),
                RegistryAccess.EMPTY);
        assertEquals("say hi", assertInstanceOf(CommandBlockEntity.class, snapshot).getCommandBlock().getCommand());
    }

    @Test
    void renameSetsAndAnEmptyNameClears() {
        CommandBlockEntity block = place(3, 3, "");
        send(player, new RenameRequest(OVERWORLD, block.getBlockPos(), "Door"));
        assertEquals("Door", block.getCommandBlock().getCustomName().getString());
        send(player, new RenameRequest(OVERWORLD, block.getBlockPos(), ""));
        assertEquals(null, block.getCommandBlock().getCustomName());
    }

    @Test
    void runStopAndResume() {
        CommandBlockEntity block = place(3, 3, "say go");
        BlockPos pos = block.getBlockPos();
        assertEquals("browser.myfirstmod.run_sent", ((RunReply) ask(new RunRequest(1, OVERWORLD, pos, 0))).message());
        RunReply stopped = ask(new StopRequest(2, OVERWORLD, pos, 0));
        assertEquals("browser.myfirstmod.stopped", stopped.message());
        assertTrue(stopped.stopped());
        assertTrue(((ListReply) ask(new ListRequest(3, 0, 10, 0))).entries().getFirst().stopped());
        assertEquals("browser.myfirstmod.run_skipped", ((RunReply) ask(new RunRequest(4, OVERWORLD, pos, 0))).message());
        assertEquals(1, block.getCommandBlock().getSuccessCount());
        RunReply resumed = ask(new StopRequest(5, OVERWORLD, pos, 0));
        assertEquals("browser.myfirstmod.resumed", resumed.message());
        assertFalse(resumed.stopped());
        block.getCommandBlock().setCommand("");
        assertEquals("browser.myfirstmod.no_command", ((RunReply) ask(new RunRequest(6, OVERWORLD, pos, 0))).message());
    }

    @Test
    void locateMarksTheBlocksInRange() {
        place(3, 3, "");
        level.setBlock(new BlockPos(5, 64, 5), Blocks.REPEATING_COMMAND_BLOCK.defaultBlockState(), 3);
        place(40, 3, "");
        LocateReply reply = ask(new LocateRequest(4, 0));
        assertEquals(2, reply.total());
        assertEquals(List.of(new Marker(new BlockPos(3, 64, 3), "REDSTONE"), new Marker(new BlockPos(5, 64, 5), "AUTO")),
                reply.markers());
    }

    @Test
    void groupActionsAndMembers() {
        ServerPlayer other = new ServerPlayer(level, new BlockPos(0, 64, 0), true, true);
        BlockPos a = place(3, 3, "say a").getBlockPos();
        BlockPos far = new BlockPos(500, 64, 500);
        GroupReply created = ask(new GroupRequest(1, "create_add", "", "Doors", a, 0));
        String id = created.groups().getFirst().id();
        assertEquals(new GroupInfo(id, "Doors", 1), created.groups().getFirst());
        assertEquals(-1, ((GroupReply) other.toClient.stream().map(PayloadTypeRegistry.clientboundPlay()::decode)
                .toList().getFirst()).requestId());
        ask(new GroupRequest(2, "add", id, "", far, 0));
        ask(new GroupRequest(3, "add", id, "", a, 0));
        ask(new GroupRequest(4, "create", "", "Lamps", BlockPos.ZERO, 0));
        assertEquals(List.of(id), ((GroupReply) ask(new GroupRequest(5, "containing", "", "", far, 0)))
                .groups().stream().map(GroupInfo::id).toList());
        ListReply members = ask(new GroupRequest(6, "members", id, "", BlockPos.ZERO, 0));
        assertEquals(List.of("REDSTONE", "MISSING"), members.entries().stream().map(Entry::kind).toList());
        GroupReply renamed = ask(new GroupRequest(7, "rename", id, "Gates", BlockPos.ZERO, 0));
        assertEquals(new GroupInfo(id, "Gates", 2), renamed.groups().getFirst());
        assertEquals(1, ((GroupReply) ask(new GroupRequest(8, "remove", id, "", far, 0))).groups().getFirst().count());
        assertEquals(List.of("Lamps"), ((GroupReply) ask(new GroupRequest(9, "delete", id, "", BlockPos.ZERO, 0)))
                .groups().stream().map(GroupInfo::name).toList());
    }

    @Test
    void aRemovedBlockLeavesItsGroupsAndLosesItsStopFlag() {
        ServerPlayer other = new ServerPlayer(level, new BlockPos(0, 64, 0), true, true);
        BlockPos pos = place(3, 3, "say a").getBlockPos();
        String id = ((GroupReply) ask(new GroupRequest(1, "create_add", "", "Doors", pos, 0))).groups().getFirst().id();
        ask(new StopRequest(2, OVERWORLD, pos, 0));
        other.toClient.clear();
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        CommandGroups.blockRemoved(level, pos);
        assertFalse(CommandGroups.isStopped(level, pos));
        assertEquals(-1, ((GroupReply) PayloadTypeRegistry.clientboundPlay().decode(other.toClient.poll())).requestId());
        player.toClient.clear();
        assertEquals(0, ((GroupReply) ask(new GroupRequest(3, "list", id, "", pos, 0))).groups().getFirst().count());
    }

    @Test
    void onlyAPlayerWhoMayUseCommandBlocksIsServed() {
        ServerPlayer guest = new ServerPlayer(level, new BlockPos(8, 64, 8), true, false);
        CommandBlockEntity block = place(3, 3, "say a");
        String denied = "browser.myfirstmod.no_permission";
        assertEquals(denied, ((ListReply) send(guest, new ListRequest(1, 0, 10, 0)).getFirst()).error());
        assertEquals(denied, ((RunReply) send(guest, new RunRequest(2, OVERWORLD, block.getBlockPos(), 0)).getFirst()).message());
        assertEquals(denied, ((GroupReply) send(guest, new GroupRequest(3, "create", "", "x", BlockPos.ZERO, 0)).getFirst()).error());
        assertTrue(send(guest, new RenameRequest(OVERWORLD, block.getBlockPos(), "x")).isEmpty());
        assertEquals(null, block.getCommandBlock().getCustomName());
    }

    @Test
    void aBlockElsewhereIsMissing() {
        BlockPos pos = place(3, 3, "say a").getBlockPos();
        String missing = "browser.myfirstmod.missing";
        OpenReply otherDimension = ask(new OpenRequest(1, Level.NETHER.identifier(), pos, 0));
        assertEquals(missing, otherDimension.error());
        assertEquals(null, otherDimension.data());
        assertEquals(missing, ((RunReply) ask(new StopRequest(2, OVERWORLD, new BlockPos(4, 64, 3), 0))).message());
        assertEquals(missing, ((OpenReply) ask(new OpenRequest(3, OVERWORLD, new BlockPos(900, 64, 900), 0))).error());
    }

    @Test
    void unknownGroupsAndTheGroupLimit() {
        assertEquals("browser.myfirstmod.group_missing",
                ((GroupReply) ask(new GroupRequest(1, "rename", "nope", "x", BlockPos.ZERO, 0))).error());
        assertEquals("browser.myfirstmod.group_missing",
                ((ListReply) ask(new GroupRequest(2, "members", "nope", "", BlockPos.ZERO, 0))).error());
        for (int i = 0; i < 128; i++) ask(new GroupRequest(3, "create", "", "g" + i, BlockPos.ZERO, 0));
        GroupReply full = ask(new GroupRequest(4, "create", "", "one more", BlockPos.ZERO, 0));
        assertEquals("browser.myfirstmod.group_limit", full.error());
        assertEquals(128, ((GroupReply) ask(new GroupRequest(5, "list", "", "", BlockPos.ZERO, 0))).groups().size());
    }

    @Test
    void decodersRejectCountsOverTheirLimits() {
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
        LocateReply.CODEC.encode(markers, new LocateReply(1, OVERWORLD, 1,  "",
                List.of(new Marker(BlockPos.ZERO, "AUTO"), new Marker(BlockPos.ZERO, "AUTO"))));
        assertThrows(IllegalArgumentException.class, () -> LocateReply.CODEC.decode(markers));
    }
}
