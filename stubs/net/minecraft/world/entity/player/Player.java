package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 26.1's Player: a level and a position. */
public abstract class Player {
    private final Level level;
    private BlockPos pos;

    protected Player(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level level() { return level; }
    public BlockPos blockPosition() { return pos; }
    /**
     * Fractions are lost: only the block position is kept.
     */
    public void setPos(double x, double y, double z) { pos = BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return ChunkPos.containing(blockPosition()); }

    public abstract boolean canUseGameMasterBlocks();
}
