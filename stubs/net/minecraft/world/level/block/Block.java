package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 26.1's Block; state ids index Blocks.ALL. */
public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() { return defaultState; }

    /**
     * One id per block: its index in Blocks.ALL.
     */
    public static int getId(BlockState state) { return Blocks.ALL.indexOf(state.getBlock()); }

    public static BlockState stateById(int id) {
        return (id >= 0 && id < Blocks.ALL.size() ? Blocks.ALL.get(id) : Blocks.AIR).defaultBlockState();
    }
}
