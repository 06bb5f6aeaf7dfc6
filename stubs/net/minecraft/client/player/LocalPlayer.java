package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft 26.1's LocalPlayer: it stands where its server player does. */
public class LocalPlayer extends Player {
    public final List<Component> overlayMessages = new ArrayList<>();
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.blockPosition());
        this.serverPlayer = serverPlayer;
    }

    /**
     * Reads the server player's position on each call, so this copy never moves on its own.
     */
    @Override
    public BlockPos blockPosition() { return serverPlayer.blockPosition(); }

    @Override
    public boolean canUseGameMasterBlocks() { return serverPlayer.canUseGameMasterBlocks(); }

    public void sendOverlayMessage(Component message) { overlayMessages.add(message); }
}
