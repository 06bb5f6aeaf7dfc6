package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft 26.1's AbstractCommandBlockEditScreen: command box, Done and Cancel. */
public abstract class AbstractCommandBlockEditScreen extends Screen {
    protected EditBox commandEdit;
    protected Button doneButton;
    protected Button cancelButton;

    /**
     * The title is fixed English here; the game looks it up from a translation key.
     */
    protected AbstractCommandBlockEditScreen() { super(Component.literal("Set Console Command for Block")); }

    @Override
    protected void init() {
        // Only the command box and two buttons are built, with no previous-output box or output
        // toggle as in the game.
        commandEdit = addRenderableWidget(new EditBox(font, width / 2 - 150, 50, 300, 20, Component.literal("Command")));
        commandEdit.setMaxLength(32500);
        doneButton = addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onDone())
                .bounds(width / 2 - 154, height / 4 + 132, 150, 20).build());
        cancelButton = addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 + 4, height / 4 + 132, 150, 20).build());
    }

    protected void onDone() {
        populateAndSendPacket();
        minecraft.setScreen(null);
    }

    protected abstract void populateAndSendPacket();
}
