package net.minecraft.client.gui.screens.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stand-in for Minecraft 26.1's CommandBlockEditScreen. In
 * place of vanilla's packet, Done writes the command into the block of the integrated server.
 */
public class CommandBlockEditScreen extends AbstractCommandBlockEditScreen {
    private final CommandBlockEntity autoCommandBlock;

    public CommandBlockEditScreen(CommandBlockEntity autoCommandBlock) { this.autoCommandBlock = autoCommandBlock; }

    /**
     * Only the command text is filled in; the game's screen also sets its mode, conditional and
     * auto-activation buttons here.
     */
    public void updateGui() { commandEdit.setValue(autoCommandBlock.getCommandBlock().getCommand()); }

    @Override
    protected void populateAndSendPacket() {
        BlockPos pos = autoCommandBlock.getBlockPos();
        LevelChunk chunk = minecraft.getSingleplayerServer().getLevel(minecraft.level.dimension())
                .getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null && chunk.getBlockEntity(pos) instanceof CommandBlockEntity block)
            block.getCommandBlock().setCommand(commandEdit.getValue());
    }
}
