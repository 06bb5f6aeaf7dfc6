/*
 * Sets up a server level with one player and four command blocks near it, then joins a client to
 * that server and clicks the C key. The client is ticked until a screen is open and both of the
 * player's packet queues are empty, so every request and reply has been exchanged. The open
 * screen's text is then printed. All four blocks and the player lie in chunk (0,0), so they fall
 * within any browser range.
 */
package example;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.loader.impl.ModLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BaseCommandBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

/**
 * Does the host's part on the stand-in host: loads the mods, puts command blocks round a player
 * who may use them, presses C, ticks until the browser's reply is in and prints the screen.
 */
public final class Main {
    /**
     * Sets the block with flag 3, which updates neighbours and clients. It then reads the block
     * entity back from the chunk that holds pos. The cast assumes block is one of the command
     * block kinds. Returning the BaseCommandBlock lets a caller chain further setup, such as
     * setCustomName.
     */
    private static BaseCommandBlock place(ServerLevel level, BlockPos pos, Block block, String command) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        // Shifting by 4 turns block coordinates into chunk coordinates: x 12 gives chunk 0, and x
        // -1 gives chunk -1.
        var entity = (CommandBlockEntity) level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4)
                .getBlockEntity(pos);
        entity.getCommandBlock().setCommand(command);
        return entity.getCommandBlock();
    }

    public static void main(String[] args) {
        ModLoader.load(true);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // The player stands at (8,64,8), which is chunk (0,0), the same chunk as every placed
        // block.
        ServerPlayer player = new ServerPlayer(level, new BlockPos(8, 64, 8), true, true);
        place(level, new BlockPos(3, 64, 5), Blocks.COMMAND_BLOCK, "say Good morning")
                .setCustomName(Component.literal("Greeter"));
        place(level, new BlockPos(6, 64, 5), Blocks.REPEATING_COMMAND_BLOCK,
                "effect give @a[distance=..30] minecraft:night_vision 30 0 true");
        place(level, new BlockPos(6, 64, 6), Blocks.CHAIN_COMMAND_BLOCK,
                "tellraw @a {\"text\":\"Night vision is on for everyone near the tower\",\"color\":\"gold\"}");
        // A block with no command; a run request on it is answered with the no_command key.
        place(level, new BlockPos(12, 70, 2), Blocks.COMMAND_BLOCK, "");

        Minecraft client = Minecraft.getInstance();
        client.join(server, player);
        KeyMapping.click(InputConstants.KEY_C);
        // The do-while ticks at least once, so the key click is handled before the condition is
        // checked.
        do client.tick();
        while (client.screen == null || !player.fromClient.isEmpty() || !player.toClient.isEmpty());

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Renders the current screen into graphics, which collects the text that is printed below.
        client.screen.extractRenderState(graphics, 0, 0, 0);
        System.out.println(graphics.screenText());
    }
}
