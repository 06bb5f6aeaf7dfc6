/*
 * Client-side marker display for the command blocks near the player, kept in static state shared
 * by toggle, tick and accept. While on, tick sends a LocateRequest every 20 ticks with a fresh id
 * and the list screen's selected radius. Every 5 ticks it also draws a dust particle over each
 * stored marker. accept replaces the stored markers only with the reply to the latest request in
 * the current dimension.
 */
package com.example.myfirstmod.client;

import com.example.myfirstmod.BrowserPackets;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;

/**
 * While on, asks the server for the command blocks within the browser's selected range once a
 * second and marks them with particles coloured by kind.
 */
public final class CommandBlockLocator {
    private static int nextRequest;
    private static boolean enabled;
    /**
     * Holds the id of the latest request, so older replies can be told apart. nextRequest only
     * counts upward.
     */
    private static int requestId;
    private static int ticks;
    private static List<BrowserPackets.Marker> markers = List.of();

    private CommandBlockLocator() {}

    private static Component tr(String key, Object... args) {
        return Component.translatable("browser.myfirstmod." + key, args);
    }

    public static void toggle(Minecraft client) {
        // The server check applies only when turning on; turning off always works.
        if (!enabled && !ClientPlayNetworking.canSend(BrowserPackets.LocateRequest.TYPE)) {
            client.player.sendOverlayMessage(tr("no_server_mod"));
            return;
        }
        enabled = !enabled;
        markers = List.of();
        // Resetting ticks to 0 makes the first tick after enabling send a request at once, since 0
        // % 20 == 0.
        ticks = 0;
    }

    public static void tick(Minecraft client) {
        if (!enabled) return;
        // Leaving the world turns the locator off.
        if (client.player == null || client.level == null) {
            enabled = false;
            markers = List.of();
            return;
        }
        // Because of the post-increment, requests go out at tick values 0, 20, 40 and so on.
        // Particles are drawn when the incremented value is a multiple of 5.
        if (ticks++ % 20 == 0) {
            requestId = ++nextRequest;
            ClientPlayNetworking.send(new BrowserPackets.LocateRequest(
                    requestId, CommandBlockListScreen.selectedRadius()));
        }
        if (ticks % 5 != 0) return;
        for (BrowserPackets.Marker marker : markers) {
            int color = switch (marker.kind()) {
                case "AUTO" -> 0xFF8A4FFF;
                case "SEQUENCE" -> 0xFF4FC36E;
                // Kinds other than AUTO and SEQUENCE, such as the redstone mode, get the orange
                // colour.
                default -> 0xFFE8923A;
            };
            // The particle sits 0.2 above the top centre of the block and has no velocity.
            client.level.addParticle(new DustParticleOptions(color, 1.5F), marker.pos().getX() + 0.5,
                    marker.pos().getY() + 1.2, marker.pos().getZ() + 0.5, 0, 0, 0);
        }
    }

    /** Replies to an earlier request, or from another dimension, are dropped. */
    public static void accept(BrowserPackets.LocateReply reply) {
        Minecraft client = Minecraft.getInstance();
        if (!enabled || reply.requestId() != requestId || client.player == null || client.level == null
                || !client.level.dimension().identifier().equals(reply.dimension())) return;
        markers = reply.markers();
        // The message shows total, the full count in range, not just the number of markers
        // received.
        client.player.sendOverlayMessage(reply.error().isEmpty() ? tr("locator_found", reply.total())
                : Component.translatable(reply.error()));
    }
}
