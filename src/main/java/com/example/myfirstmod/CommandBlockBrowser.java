/*
 * Serves the browser's requests on the server side: list, open, rename, run, stop and locate.
 * Scans go through inRange, which collects the command block entities of loaded chunks in a square
 * around the player and sorts them. list turns them into Entry rows and page slices them; locate
 * turns them into markers. Requests for a single block resolve it with find and check it with
 * error, which yields a translation key or "" when the request may proceed. Stop flags are read
 * from and toggled in CommandGroups, and each reply carries the request id it answers.
 */
package com.example.myfirstmod;

import static com.example.myfirstmod.BrowserPackets.MAX_MARKERS;
import static com.example.myfirstmod.BrowserPackets.MAX_ROWS;
import static com.example.myfirstmod.BrowserPackets.PREVIEW_LENGTH;

import com.example.myfirstmod.BrowserPackets.Entry;
import com.example.myfirstmod.BrowserPackets.ListReply;
import com.example.myfirstmod.BrowserPackets.ListRequest;
import com.example.myfirstmod.BrowserPackets.LocateReply;
import com.example.myfirstmod.BrowserPackets.LocateRequest;
import com.example.myfirstmod.BrowserPackets.Marker;
import com.example.myfirstmod.BrowserPackets.OpenReply;
import com.example.myfirstmod.BrowserPackets.OpenRequest;
import com.example.myfirstmod.BrowserPackets.RenameRequest;
import com.example.myfirstmod.BrowserPackets.RunReply;
import com.example.myfirstmod.BrowserPackets.RunRequest;
import com.example.myfirstmod.BrowserPackets.StopRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BaseCommandBlock;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Answers the browser's requests from the command blocks of the player's own level. Only a player
 * who may use command blocks is served, and only blocks in loaded chunks are seen.
 */
public final class CommandBlockBrowser {
    /**
     * Translation key sent to the client. It is shared with CommandGroups, whose member pages use
     * the same permission answer.
     */
    static final String NO_PERMISSION = "browser.myfirstmod.no_permission";
    private static final String MISSING = "browser.myfirstmod.missing";

    private CommandBlockBrowser() {}

    /** Range is counted in chunks: pos lies at most radius chunks from center on both axes. */
    public static boolean withinRange(ChunkPos center, BlockPos pos, int radius) {
        // Example: center (0,0) and pos (40,64,-20) give chunk (2,-2), which is in range for
        // radius 2 but not for radius 1.
        ChunkPos chunk = ChunkPos.containing(pos);
        return Math.abs(chunk.x() - center.x()) <= radius && Math.abs(chunk.z() - center.z()) <= radius;
    }

    /** Sorted by position, so a page shows the same blocks until the blocks change. */
    private static List<CommandBlockEntity> inRange(ServerPlayer player, int radius) {
        ChunkPos center = player.chunkPosition();
        List<CommandBlockEntity> blocks = new ArrayList<>();
        // Visits (2r+1)² chunks, so 25 at radius 2. getChunkNow only returns chunks that are
        // already loaded, so scanning never loads terrain.
        for (int x = center.x() - radius; x <= center.x() + radius; x++) {
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                LevelChunk chunk = player.level().getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                for (BlockEntity entity : chunk.getBlockEntities().values()) {
                    if (entity instanceof CommandBlockEntity commandBlock) blocks.add(commandBlock);
                }
            }
        }
        // Chunk block entity maps give no useful order, so BlockPos's natural ordering fixes the
        // row order between requests.
        blocks.sort(Comparator.comparing(BlockEntity::getBlockPos));
        return blocks;
    }

    /** Null unless pos holds a command block in a loaded chunk of the player's own dimension. */
    static CommandBlockEntity find(ServerPlayer player, Identifier dimension, BlockPos pos) {
        ServerLevel level = player.level();
        // A request naming another dimension is treated as a missing block rather than looked up
        // elsewhere.
        if (!level.dimension().identifier().equals(dimension)) return null;
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk != null && chunk.getBlockEntity(pos) instanceof CommandBlockEntity commandBlock
                ? commandBlock : null;
    }

    private static String error(ServerPlayer player, CommandBlockEntity block) {
        // Permission is checked first, so a player without it gets NO_PERMISSION whether or not
        // the block exists. An empty string means the block may be used.
        return !player.canUseGameMasterBlocks() ? NO_PERMISSION : block == null ? MISSING : "";
    }

    /** A null block is a group member that is not a loaded command block: kind MISSING. */
    static Entry entry(ServerLevel level, BlockPos pos, CommandBlockEntity block) {
        // The stop flag is read even for a missing member, so a flag left at that position still
        // shows.
        boolean stopped = CommandGroups.isStopped(level, pos);
        if (block == null) return new Entry(pos, "MISSING", "", "", stopped);
        BaseCommandBlock commandBlock = block.getCommandBlock();
        Component name = commandBlock.getCustomName();
        // Kind is the block's mode name, such as AUTO or SEQUENCE, which the locator colours by.
        // The name is cut to 64 characters, the same limit as the editor's name box.
        return new Entry(pos, block.getMode().name(), cut(commandBlock.getCommand(), PREVIEW_LENGTH),
                name == null ? "" : cut(name.getString(), 64), stopped);
    }

    private static String cut(String text, int length) {
        return text.length() > length ? text.substring(0, length) : text;
    }

    /** The page is clamped to the pages there are, and the reply carries the page it shows. */
    static ListReply page(ServerPlayer player, int requestId, int page, int pageSize, List<Entry> entries,
                          String error) {
        // Example: 23 entries at page size 10 give a last page of 22/10 = 2, so a request for page
        // 5 shows page 2, entries 20 to 22. An empty list gives max(0, -1/10) = 0 and an empty
        // slice, and a negative page becomes 0.
        int shown = Math.clamp(page, 0, Math.max(0, (entries.size() - 1) / pageSize));
        ChunkPos chunk = player.chunkPosition();
        return new ListReply(requestId, player.level().dimension().identifier(), chunk.x(), chunk.z(), shown,
                entries.size(), error,
                entries.subList(shown * pageSize, Math.min(entries.size(), (shown + 1) * pageSize)));
    }

    static ListReply list(ServerPlayer player, ListRequest request) {
        // Without permission the reply is an empty page 0 with total 0; page size 1 only keeps the
        // division valid.
        if (!player.canUseGameMasterBlocks()) return page(player, request.requestId(), 0, 1, List.of(), NO_PERMISSION);
        // The radius is clamped to 0..2, so at most 25 chunks are scanned. The page size is
        // clamped to 1..MAX_ROWS.
        List<Entry> entries = inRange(player, Math.clamp(request.radius(), 0, 2)).stream()
                .map(block -> entry(player.level(), block.getBlockPos(), block)).toList();
        return page(player, request.requestId(), request.page(), Math.clamp(request.pageSize(), 1, MAX_ROWS),
                entries, "");
    }

    /** The snapshot carries its id, which BlockEntity.loadStatic needs on the client. */
    static OpenReply open(ServerPlayer player, OpenRequest request) {
        CommandBlockEntity block = find(player, request.dimension(), request.pos());
        String error = error(player, block);
        // An error reply carries state id 0 and no data, and the client-side editor ignores a
        // reply without data.
        if (!error.isEmpty()) return new OpenReply(request.requestId(), request.dimension(), request.pos(), 0, null, error);
        // The state id lets the client rebuild the block state with Block.stateById before loading
        // the snapshot.
        return new OpenReply(request.requestId(), request.dimension(), request.pos(),
                Block.getId(block.getBlockState()), block.saveWithId(player.level().registryAccess()), "");
    }

    /** An empty name clears the custom name. */
    static void rename(ServerPlayer player, RenameRequest request) {
        CommandBlockEntity block = find(player, request.dimension(), request.pos());
        // A rename has no reply, so a refused request is dropped without notice.
        if (!error(player, block).isEmpty()) return;
        // setChanged marks the block entity so its new name is saved with the chunk.
        block.getCommandBlock().setCustomName(request.name().isEmpty() ? null : Component.literal(request.name()));
        block.setChanged();
    }

    static RunReply run(ServerPlayer player, RunRequest request) {
        CommandBlockEntity block = find(player, request.dimension(), request.pos());
        String error = error(player, block);
        if (!error.isEmpty()) return new RunReply(request.requestId(), error, false);
        boolean stopped = CommandGroups.isStopped(player.level(), request.pos());
        // An empty command is reported before the stop flag is considered, and the reply still
        // carries the current flag.
        if (block.getCommandBlock().getCommand().isEmpty())
            return new RunReply(request.requestId(), "browser.myfirstmod.no_command", stopped);
        if (stopped) return new RunReply(request.requestId(), "browser.myfirstmod.run_skipped", true);
        // Runs the command once, directly, in the player's level. A stopped block never gets this
        // far.
        block.getCommandBlock().performCommand(player.level());
        return new RunReply(request.requestId(), "browser.myfirstmod.run_sent", false);
    }

    static RunReply stop(ServerPlayer player, StopRequest request) {
        CommandBlockEntity block = find(player, request.dimension(), request.pos());
        String error = error(player, block);
        if (!error.isEmpty()) return new RunReply(request.requestId(), error, false);
        // toggleStopped returns the new state, which picks the reply key and is sent back as the
        // flag.
        boolean stopped = CommandGroups.toggleStopped(player.level(), request.pos());
        return new RunReply(request.requestId(),
                stopped ? "browser.myfirstmod.stopped" : "browser.myfirstmod.resumed", stopped);
    }

    /** The first MAX_MARKERS blocks in range are marked; total counts them all. */
    static LocateReply locate(ServerPlayer player, LocateRequest request) {
        Identifier dimension = player.level().dimension().identifier();
        if (!player.canUseGameMasterBlocks()) return new LocateReply(request.requestId(), dimension, 0, NO_PERMISSION, List.of());
        // total is counted before the marker limit, so it can exceed the number of markers sent.
        List<CommandBlockEntity> blocks = inRange(player, Math.clamp(request.radius(), 0, 2));
        return new LocateReply(request.requestId(), dimension, blocks.size(), "", blocks.stream().limit(MAX_MARKERS)
                .map(block -> new Marker(block.getBlockPos(), block.getMode().name())).toList());
    }
}
