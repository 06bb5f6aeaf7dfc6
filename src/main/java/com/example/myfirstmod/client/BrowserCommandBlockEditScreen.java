package com.example.myfirstmod.client;

import net.minecraft.client.gui.screens.inventory.CommandBlockEditScreen;
import net.minecraft.world.level.block.entity.CommandBlockEntity;

/** Vanilla's command block editor on the browser's snapshot; Done and Cancel go back to the list. */
public final class BrowserCommandBlockEditScreen extends CommandBlockEditScreen {
    private final CommandBlockListScreen parent;

    public BrowserCommandBlockEditScreen(CommandBlockEntity commandBlock, CommandBlockListScreen parent) {
        super(commandBlock);
        this.parent = parent;
    }

    @Override
    protected void onDone() {
        super.onDone();
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
