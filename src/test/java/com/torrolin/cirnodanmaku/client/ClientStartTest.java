/*
 * Checks that the client entrypoint, run through TestGame.initClient, registers the mod's key
 * bindings, the emitter menu screen, renderers for four entity types, the bomb timer HUD element,
 * and receivers for the bomb timer and clock time stop payloads.
 */
package com.torrolin.cirnodanmaku.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolin.cirnodanmaku.TestGame;
import com.torrolin.cirnodanmaku.block.ModBlocks;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.net.BombTimerPayload;
import com.torrolin.cirnodanmaku.net.ClockTimeStopPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_3929;

import org.junit.jupiter.api.Test;

class ClientStartTest {
    @Test
    void clientEntrypointRegistersKeysScreenRenderersHudAndReceivers() {
        TestGame.initClient();

        // Only the mod's own bindings are counted, picked out by their translation key prefix;
        // there must be 11.
        assertEquals(11, KeyBindingHelper.registered().stream()
                .filter(k -> k.getTranslationKey().startsWith("key.cirnodanmaku.")).count());
        assertTrue(class_3929.providers().containsKey(ModBlocks.ENEMY_EMITTER_MENU));
        for (var type : List.of(ModEntities.DANMAKU, ModEntities.FAMILIAR, ModEntities.FIRE_RAT_LASER,
                ModEntities.LONG_NECK_JEWEL_LASER)) {
            assertTrue(EntityRendererRegistry.factories().containsKey(type), type.toString());
        }
        // The HUD element is looked up by its id in the cirnodanmaku namespace.
        assertTrue(HudElementRegistry.elements().containsKey(class_2960.method_60655("cirnodanmaku", "bomb_timer")));
        // Receivers are matched by payload id, taken from each payload type through comp_2242.
        assertTrue(ClientPlayNetworking.receivers().containsAll(
                List.of(BombTimerPayload.TYPE.comp_2242(), ClockTimeStopPayload.TYPE.comp_2242())));
    }
}
