package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 26.1's LevelChunk: block states and block entities. */
public class LevelChunk {
    private final Level level;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level) { this.level = level; }

    public Level getLevel() { return level; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /** Returns the replaced state, or null when nothing changed; a new command block gets a fresh block entity. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here.
        BlockState previous = getBlockState(pos);
        if (previous == state) return null;
        // Positions are kept whole, so a position outside this chunk is stored as given; the game
        // keeps only the local coordinates.
        states.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() instanceof CommandBlock) {
            BlockEntity entity = new CommandBlockEntity(pos, state);
            entity.setLevel(level);
            blockEntities.put(pos, entity);
        }
        return previous;
    }
}
