package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Minecraft 26.1's ServerChunkCache: a chunk is loaded once a block is set in it. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    public LevelChunk getChunkNow(int x, int z) { return loaded.get(new ChunkPos(x, z)); }

    LevelChunk load(ChunkPos pos) { return loaded.computeIfAbsent(pos, p -> new LevelChunk(level)); }
}
