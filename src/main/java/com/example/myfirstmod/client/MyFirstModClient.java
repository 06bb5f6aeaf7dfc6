/*
 * Sets up the client side of the command-block browser: two key bindings in one category, C for
 * opening the block list and V for toggling the locator. A client tick hook advances the locator
 * and consumes queued key presses. Packet receivers pass each server reply type to the open screen
 * that handles it; GroupReply, RunReply, ListReply and OpenReply are dropped when no such screen
 * is open, while LocateReply always goes to CommandBlockLocator.
 */
package com.example.myfirstmod.client;

import com.example.myfirstmod.BrowserPackets;
import com.example.myfirstmod.MyFirstMod;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class MyFirstModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        KeyMapping.Category category = KeyMapping.Category.register(MyFirstMod.id("browser"));
        KeyMapping key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.myfirstmod.open_browser", InputConstants.Type.KEYSYM,
                InputConstants.KEY_C, category));
        KeyMapping locateKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.myfirstmod.toggle_locator", InputConstants.Type.KEYSYM,
                InputConstants.KEY_V, category));

        ClientPlayNetworking.registerGlobalReceiver(BrowserPackets.LocateReply.TYPE,
                (packet, context) -> CommandBlockLocator.accept(packet));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            CommandBlockLocator.tick(client);
            // Drains every queued press, acting only in a loaded world with no screen open, so a
            // press made inside another screen does nothing.
            while (key.consumeClick()) {
                if (client.player != null && client.level != null && client.screen == null) {
                    client.setScreen(new CommandBlockListScreen());
                }
            }
            while (locateKey.consumeClick()) {
                if (client.player != null && client.level != null && client.screen == null) {
                    CommandBlockLocator.toggle(client);
                }
            }
        });
        // Group replies serve both the group screen and the list screen, so the receiver checks
        // which one is current.
        ClientPlayNetworking.registerGlobalReceiver(BrowserPackets.GroupReply.TYPE, (packet, context) -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof CommandGroupScreen groupScreen) {
                groupScreen.accept(packet);
            } else if (screen instanceof CommandBlockListScreen listScreen) {
                listScreen.accept(packet);
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(BrowserPackets.RunReply.TYPE, (packet, context) -> {
            if (Minecraft.getInstance().screen instanceof CommandBlockListScreen screen) {
                screen.accept(packet);
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(BrowserPackets.ListReply.TYPE, (packet, context) -> {
            if (Minecraft.getInstance().screen instanceof CommandBlockListScreen screen) {
                screen.accept(packet);
            }
        });
        // Open replies go either to the list screen or to a NameEditor screen.
        ClientPlayNetworking.registerGlobalReceiver(BrowserPackets.OpenReply.TYPE, (packet, context) -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof CommandBlockListScreen browser) {
                browser.accept(packet);
            } else if (screen instanceof NameEditor editor) {
                editor.ccb$accept(packet);
            }
        });
    }
}
