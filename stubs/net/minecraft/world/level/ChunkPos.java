package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 26.1's ChunkPos: 16 by 16 columns. */
public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
