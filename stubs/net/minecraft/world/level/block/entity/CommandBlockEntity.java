package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.BaseCommandBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 26.1's CommandBlockEntity; the mode follows the block. */
public class CommandBlockEntity extends BlockEntity {
    static final String TYPE_ID = "minecraft:command_block";
    private final BaseCommandBlock commandBlock = new BaseCommandBlock();
    private boolean powered;
    private boolean auto;

    public enum Mode { SEQUENCE, AUTO, REDSTONE }

    public CommandBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public BaseCommandBlock getCommandBlock() { return commandBlock; }
    public boolean isPowered() { return powered; }
    public boolean isAutomatic() { return auto; }

    public Mode getMode() {
        return getBlockState().is(Blocks.COMMAND_BLOCK) ? Mode.REDSTONE
                : getBlockState().is(Blocks.REPEATING_COMMAND_BLOCK) ? Mode.AUTO : Mode.SEQUENCE;
    }

    @Override
    protected String typeId() { return TYPE_ID; }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        // Unlike the game, the success count, last output and condition state are not saved.
        tag.putString("Command", commandBlock.getCommand());
        // The name is stored as plain text, without styling.
        if (commandBlock.getCustomName() != null) tag.putString("CustomName", commandBlock.getCustomName().getString());
        tag.putBoolean("powered", powered);
        tag.putBoolean("auto", auto);
    }

    @Override
    protected void loadAdditional(CompoundTag tag) {
        commandBlock.setCommand(tag.getStringOr("Command", ""));
        commandBlock.setCustomName(tag.getString("CustomName").map(Component::literal).orElse(null));
        powered = tag.getBooleanOr("powered", false);
        auto = tag.getBooleanOr("auto", false);
    }
}
