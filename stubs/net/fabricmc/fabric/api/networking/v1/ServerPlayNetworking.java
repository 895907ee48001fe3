// Stand-in for Fabric API's ServerPlayNetworking: in-process payload delivery between server and client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /** Client side of the loopback: gets each decoded S2C payload (null = no client connected). */
    public static BiConsumer<class_3222, class_8710> clientSink;

    /** Whether the client registered a receiver for a payload id (set by the client side). */
    public static Predicate<class_2960> clientReceives = id -> false;

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().isRegistered(type.comp_2242())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                    + type.comp_2242() + "\" for play C2S");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** True when the server has a receiver for the id (what the client's canSend asks). */
    public static boolean hasReceiver(class_2960 id) {
        return RECEIVERS.containsKey(id);
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        // This stub ignores the player and asks one global client, unlike Fabric, which checks
        // that player's own connection.
        return clientSink != null && clientReceives.test(type.comp_2242());
    }

    /** Encodes and decodes the payload with its S2C codec, records it on the player's handler and hands it to the client. */
    public static void send(class_3222 player, class_8710 payload) {
        // In this stub the payload arrives at once on this thread; Fabric sends it over the
        // player's network connection.
        class_8710 decoded = PayloadTypeRegistry.playS2C().roundTrip(payload);
        player.field_13987.recordPayload(decoded);
        if (clientSink != null) clientSink.accept(player, decoded);
    }

    /** Entry point for C2S payloads (already decoded by the client side): runs the global receiver, if any. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) handler.receive(payload, new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public static final class Context {
        private final class_3222 player;

        Context(class_3222 player) {
            this.player = player;
        }

        public class_3222 player() {
            return player;
        }

        public MinecraftServer server() {
            return player.method_51469().method_8503();
        }
    }
}
