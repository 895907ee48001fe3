// Stand-in for Fabric API's ClientPlayNetworking: in-process payloads to and from the server side.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    private static class_310 client;
    private static class_3222 serverPlayer;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().isRegistered(type.comp_2242())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                    + type.comp_2242() + "\" for play S2C");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Ids with a registered receiver, in registration order. */
    public static java.util.Set<class_2960> receivers() {
        return Collections.unmodifiableSet(RECEIVERS.keySet());
    }

    /** True while connected and the server has a receiver for the id. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return serverPlayer != null && ServerPlayNetworking.hasReceiver(type.comp_2242());
    }

    /** Encodes and decodes the payload with its C2S codec and hands it to the server as the controlled player. */
    public static void send(class_8710 payload) {
        if (serverPlayer == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayNetworking.receive(serverPlayer, PayloadTypeRegistry.playC2S().roundTrip(payload));
    }

    /** Connects a client to the server player it controls: S2C payloads to that player reach the receivers here. */
    public static void connect(class_310 c, class_3222 player) {
        client = c;
        serverPlayer = player;
        ServerPlayNetworking.clientReceives = RECEIVERS::containsKey;
        ServerPlayNetworking.clientSink = (to, payload) -> {
            if (to == serverPlayer) deliver(payload);
        };
    }

    public static void disconnect() {
        client = null;
        serverPlayer = null;
        ServerPlayNetworking.clientSink = null;
        ServerPlayNetworking.clientReceives = id -> false;
    }

    /** The server player the connected client controls, or null. */
    public static class_3222 serverPlayer() {
        return serverPlayer;
    }

    @SuppressWarnings("unchecked")
    private static void deliver(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler =
                (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        // The handler runs at once on the sending thread, while Fabric API runs play payload
        // handlers on the client thread.
        if (handler != null) handler.receive(payload, new Context(client));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public static final class Context {
        private final class_310 client;

        Context(class_310 client) {
            this.client = client;
        }

        public class_310 client() {
            return client;
        }

        public class_746 player() {
            return client.field_1724;
        }
    }
}
