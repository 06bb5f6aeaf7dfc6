package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Stand-in for Fabric API's ClientPlayNetworking. */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when the server has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // Fabric API checks the channels the connected server announced; this stub answers true
        // only with an integrated server that holds a receiver for the type.
        return Minecraft.getInstance().getSingleplayerServer() != null
                && ServerPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().sendToServer(PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    /** The stand-in's client end: decodes what the server sent and hands it to the receiver of its type. */
    @SuppressWarnings("unchecked")
    public static void receive(byte[] bytes) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(bytes);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
    }
}
