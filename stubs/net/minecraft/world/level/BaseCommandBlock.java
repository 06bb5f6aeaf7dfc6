package net.minecraft.world.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for Minecraft 26.1's BaseCommandBlock: a run counts a success. */
public class BaseCommandBlock {
    private String command = "";
    private Component customName;
    private int successCount;

    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public int getSuccessCount() { return successCount; }

    /**
     * Runs nothing: any non-empty command just adds one success, unlike the game.
     */
    public boolean performCommand(ServerLevel level) {
        if (command.isEmpty()) return false;
        successCount++;
        return true;
    }
}
