package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft 26.1's Minecraft: a 400 by 400 window
 * joined to an integrated server. A tick runs the server, hands the client what it was sent, ticks
 * the screen and fires END_CLIENT_TICK.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private MinecraftServer server;
    private ServerPlayer connection;

    public static Minecraft getInstance() { return INSTANCE; }

    public MinecraftServer getSingleplayerServer() { return server; }

    /** Joins the world as the given server player; null leaves the world. */
    public void join(MinecraftServer server, ServerPlayer serverPlayer) {
        setScreen(null);
        this.server = server;
        connection = serverPlayer;
        level = serverPlayer == null ? null : new ClientLevel(serverPlayer.level().dimension());
        player = serverPlayer == null ? null : new LocalPlayer(level, serverPlayer);
    }

    public void sendToServer(byte[] bytes) {
        if (connection != null) connection.fromClient.add(bytes);
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(400, 400);
    }

    public void tick() {
        if (server != null) server.tickServer(() -> true);
        if (connection != null)
            for (byte[] bytes; (bytes = connection.toClient.poll()) != null; ) ClientPlayNetworking.receive(bytes);
        if (screen != null) screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
