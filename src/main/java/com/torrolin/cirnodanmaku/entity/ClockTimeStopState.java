/*
 * Keeps a static map from a player's UUID to an entry holding that player object, the level it was
 * frozen in and the set of owners holding it. acquire creates the entry on the first hold only,
 * zeroing motion and notifying the client, and after that just adds owners. release removes an
 * owner from every entry and unfreezes any entry left empty. register must run once at startup: it
 * registers the payload type and adds disconnect, per-tick and server-stop handlers that prune or
 * empty the map outside acquire and release.
 */
package com.torrolin.cirnodanmaku.entity;

import com.torrolin.cirnodanmaku.net.ClockTimeStopPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Server-side tracking of players frozen by a time stop. Each frozen player is held by one or more owners
 * and is released once the last owner lets go; while frozen, velocity and fall distance are cleared every
 * server tick and the client is told about the state through {@link ClockTimeStopPayload}.
 */
public final class ClockTimeStopState {
    /**
     * The player object and level are kept so an entry can be recognised as stale by identity
     * comparison when the UUID now maps to a different player instance or the player has changed
     * level.
     */
    private record Entry(class_3222 player, class_1937 level, Set<Object> owners) {}
    /**
     * Keyed by UUID, so there is at most one entry per player however many owners hold it.
     */
    private static final Map<UUID, Entry> STOPPED = new HashMap<>();
    private ClockTimeStopState() {}

    /**
     * An entry counts only if it refers to this exact player object and level and the player still
     * passes the status checks, so a stale entry that the tick handler has not pruned yet reads as
     * not stopped.
     */
    public static boolean isStopped(class_1657 player) {
        Entry e = STOPPED.get(player.method_5667());
        return e != null && e.player == player && e.level == player.method_73183()
                && player.method_5805() && !player.method_31481();
    }

    public static void acquire(Object owner, class_1657 target) {
        // Players that are not class_3222 or that fail the status checks are ignored, and the
        // owner is not recorded for them.
        if (!(target instanceof class_3222 p) || !p.method_5805() || p.method_31481() || p.method_7325()) return;
        Entry entry = STOPPED.get(p.method_5667());
        // A stale entry is thrown away together with its owners, so the player is frozen afresh
        // below as if held for the first time.
        if (entry != null && (entry.player != p || entry.level != p.method_51469())) {
            STOPPED.remove(p.method_5667());
            entry = null;
        }
        // Motion reset and the client notification happen only here, on the first hold; later
        // owners only join the set, and adding an owner twice changes nothing.
        if (entry == null) {
            entry = new Entry(p, p.method_51469(), new HashSet<>());
            STOPPED.put(p.method_5667(), entry);
            p.method_18799(class_243.field_1353);
            send(p, true);
            p.method_48105(p.method_51469(), p.method_23317(), p.method_23318(), p.method_23321(), Set.of(),
                    p.method_36454(), p.method_36455(), false);
        }
        entry.owners.add(owner);
    }

    /**
     * Every entry is scanned because one owner may hold several players; removal goes through the
     * iterator so the map can shrink during the loop.
     */
    public static void release(Object owner) {
        Iterator<Map.Entry<UUID, Entry>> it = STOPPED.entrySet().iterator();
        while (it.hasNext()) {
            Entry e = it.next().getValue();
            e.owners.remove(owner);
            if (!e.owners.isEmpty()) continue;
            it.remove();
            e.player.method_18799(class_243.field_1353);
            send(e.player, false);
        }
    }

    /**
     * Sending is skipped when the connection field is null or the client has not registered the
     * payload type, so the server-side freeze still works without the client message.
     */
    private static void send(class_3222 p, boolean state) {
        if (p.field_13987 != null && ServerPlayNetworking.canSend(p, ClockTimeStopPayload.TYPE)) {
            ServerPlayNetworking.send(p, new ClockTimeStopPayload(state));
        }
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(ClockTimeStopPayload.TYPE, ClockTimeStopPayload.CODEC);
        // A disconnecting player's entry is dropped without a release message.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> STOPPED.remove(h.field_14140.method_5667()));
        // Each tick, entries whose player fails the status checks, is a spectator or has left the
        // frozen level are removed and the client is told the freeze ended; the rest stay held.
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            Iterator<Map.Entry<UUID, Entry>> it = STOPPED.entrySet().iterator();
            while (it.hasNext()) {
                Entry e = it.next().getValue();
                if (e.player.method_5805() && !e.player.method_31481() && e.player.method_51469() == e.level
                        && !e.player.method_7325()) {
                    // Keep the frozen player still: clear velocity and accumulated fall distance.
                    e.player.method_18799(class_243.field_1353);
                    e.player.field_6017 = 0.0;
                } else {
                    it.remove();
                    send(e.player, false);
                }
            }
        });
        // The map is static, so it is emptied when a server stops to keep entries from carrying
        // over to the next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> STOPPED.clear());
    }
}
