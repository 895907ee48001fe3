package com.torrolin.cirnodanmaku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolin.cirnodanmaku.block.EnemyEmitterBlock;
import com.torrolin.cirnodanmaku.block.ModBlocks;
import com.torrolin.cirnodanmaku.net.BombTimerPayload;
import com.torrolin.cirnodanmaku.net.ClockTimeStopPayload;
import com.torrolin.cirnodanmaku.net.TopDownModePayload;
import com.torrolin.cirnodanmaku.net.UseBombPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1747;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class StartTest {
    private static long ours(class_2378<?> registry) {
        return registry.getIds().stream().filter(id -> id.method_12836().equals(CirnoDanmaku.MOD_ID)).count();
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655(CirnoDanmaku.MOD_ID, path);
    }

    @Test
    void mainEntrypointRegistersTheModsContent() {
        TestGame.init();

        assertEquals(24, ours(class_7923.field_41178));
        assertTrue(class_7923.field_41175.get(id("enemy_emitter")) instanceof EnemyEmitterBlock);
        assertSame(ModBlocks.ENEMY_EMITTER,
                ((class_1747) class_7923.field_41178.get(id("enemy_emitter"))).method_7711());
        assertNotNull(class_7923.field_41181.get(id("enemy_emitter")));
        assertSame(ModBlocks.ENEMY_EMITTER_MENU, class_7923.field_41187.get(id("enemy_emitter")));
        assertEquals(4, ours(class_7923.field_41177));
        assertEquals(32, ours(class_7923.field_41172));
        assertNotNull(class_7923.field_44687.get(id("main")));

        assertTrue(PayloadTypeRegistry.playC2S().isRegistered(UseBombPayload.TYPE.comp_2242()));
        assertTrue(PayloadTypeRegistry.playC2S().isRegistered(TopDownModePayload.TYPE.comp_2242()));
        assertTrue(PayloadTypeRegistry.playS2C().isRegistered(BombTimerPayload.TYPE.comp_2242()));
        assertTrue(PayloadTypeRegistry.playS2C().isRegistered(ClockTimeStopPayload.TYPE.comp_2242()));
    }
}
