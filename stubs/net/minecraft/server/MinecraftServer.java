package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 26.1's MinecraftServer: two levels; a tick handles what clients sent. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer() {
        // No End level here, unlike the game.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    /**
     * Ignores hasTimeLeft and ticks no level; it only receives queued client payloads.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : levels.values())
            for (ServerPlayer player : level.players())
                for (byte[] bytes; (bytes = player.fromClient.poll()) != null; )
                    ServerPlayNetworking.receive(player, bytes);
    }
}
