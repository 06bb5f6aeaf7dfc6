package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.SavedDataStorage;

/** Stand-in for Minecraft 26.1's ServerLevel: chunks, saved data and players. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final SavedDataStorage dataStorage = new SavedDataStorage();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public SavedDataStorage getDataStorage() { return dataStorage; }
    public List<ServerPlayer> players() { return players; }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Unlike the game, there is no build-height check and no neighbour update; flags are
        // passed on but ignored.
        return chunkSource.load(ChunkPos.containing(pos)).setBlockState(pos, state, flags) != null;
    }
}
