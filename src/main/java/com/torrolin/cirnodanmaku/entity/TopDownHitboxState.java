/*
 * Server-side record of which players have asked for top-down mode. A client packet adds or
 * removes the sender's UUID in a static set. A player is forgotten on join and on disconnect, and
 * the set is emptied when the server stops.
 */
package com.torrolin.cirnodanmaku.entity;

import com.torrolin.cirnodanmaku.net.TopDownModePayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

public final class TopDownHitboxState {
    private static final Set<UUID> ENABLED = new HashSet<>();

    private TopDownHitboxState() {
    }

    /**
     * Only server players can be enabled; any other player instance reports false.
     */
    public static boolean isEnabled(class_1657 player) {
        return player instanceof class_3222 serverPlayer && ENABLED.contains(serverPlayer.method_5667());
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TopDownModePayload.TYPE, TopDownModePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(TopDownModePayload.TYPE, (payload, context) -> {
            if (payload.enabled()) {
                ENABLED.add(context.player().method_5667());
            } else {
                ENABLED.remove(context.player().method_5667());
            }
        });
        // Because the set is also cleared on join, a client has to send the mode again after each
        // login.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ENABLED.remove(handler.field_14140.method_5667()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ENABLED.remove(handler.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ENABLED.clear());
    }
}
