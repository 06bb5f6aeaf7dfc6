package net.minecraft.world.level.block;

import java.util.List;

/** Stand-in for Minecraft 26.1's Blocks: the blocks the mod meets. */
public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block COMMAND_BLOCK = new CommandBlock();
    public static final Block REPEATING_COMMAND_BLOCK = new CommandBlock();
    public static final Block CHAIN_COMMAND_BLOCK = new CommandBlock();
    /**
     * Only these five have ids; the game registers every block.
     */
    static final List<Block> ALL = List.of(AIR, STONE, COMMAND_BLOCK, REPEATING_COMMAND_BLOCK, CHAIN_COMMAND_BLOCK);

    private Blocks() {}
}
