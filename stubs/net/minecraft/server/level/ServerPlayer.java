package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft 26.1's ServerPlayer. Payloads cross as
 * bytes: fromClient is read on the server's next tick, toClient on the client's.
 */
public class ServerPlayer extends Player {
    public final Queue<byte[]> fromClient = new ArrayDeque<>();
    public final Queue<byte[]> toClient = new ArrayDeque<>();
    private final boolean op;
    private final boolean creative;

    public ServerPlayer(ServerLevel level, BlockPos pos, boolean op, boolean creative) {
        super(level, pos);
        this.op = op;
        this.creative = creative;
        level.players().add(this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    /** As the game: an operator in creative mode. */
    @Override
    public boolean canUseGameMasterBlocks() { return op && creative; }
}
