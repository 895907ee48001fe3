// Stand-in for the game's ServerPlayNetworkHandler (class_3244): records packets and payloads sent to its player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    /** player */
    public class_3222 field_14140;
    private final MinecraftServer server;
    /** Everything sent to the player, in order: packets (method_14364) and custom payloads (recordPayload). */
    public final List<Object> sent = new ArrayList<>();

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    public MinecraftServer server() {
        return server;
    }

    /** sendPacket: recorded. */
    public void method_14364(class_2596<?> packet) {
        sent.add(packet);
    }

    /** A custom payload sent to the player (ServerPlayNetworking.send records through this). */
    public void recordPayload(class_8710 payload) {
        sent.add(payload);
    }

    /** What was sent of one kind, in order. */
    public <T> List<T> sent(Class<T> kind) {
        List<T> out = new ArrayList<>();
        for (Object o : sent) {
            if (kind.isInstance(o)) out.add(kind.cast(o));
        }
        return out;
    }

    /** onPlayerMove: applies the reported position and look to the player. */
    public void method_12063(class_2828 packet) {
        class_3222 p = field_14140;
        // Applied as reported, without the game's movement checks.
        p.method_5814(packet.method_12269(p.method_23317()), packet.method_12268(p.method_23318()),
                packet.method_12274(p.method_23321()));
        p.method_36456(packet.method_12271(p.method_36454()));
        p.method_36457(packet.method_12270(p.method_36455()));
    }
}
