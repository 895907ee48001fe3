/*
 * Checks that the main entrypoint registers the mod's content and network payload types, and that
 * the creative tab shows the mod's items in a fixed order. Registry contents are counted by
 * filtering ids to the mod's namespace, so entries from other namespaces never affect the counts.
 * Both tests call TestGame.init, which runs the entrypoints only once per JVM, so test order does
 * not matter.
 */
package com.torrolin.cirnodanmaku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolin.cirnodanmaku.block.EnemyEmitterBlock;
import com.torrolin.cirnodanmaku.block.ModBlocks;
import com.torrolin.cirnodanmaku.item.ModItems;
import com.torrolin.cirnodanmaku.net.BombTimerPayload;
import com.torrolin.cirnodanmaku.net.ClockTimeStopPayload;
import com.torrolin.cirnodanmaku.net.TopDownModePayload;
import com.torrolin.cirnodanmaku.net.UseBombPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Counts the registry ids whose namespace equals MOD_ID.
     */
    private static long ours(class_2378<?> registry) {
        return registry.getIds().stream().filter(id -> id.method_12836().equals(CirnoDanmaku.MOD_ID)).count();
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655(CirnoDanmaku.MOD_ID, path);
    }

    @Test
    void mainEntrypointRegistersTheModsContent() {
        TestGame.init();

        // 24 items, the same count ResourcesTest pins. The emitter's item must place the very
        // block registered as enemy_emitter, which in turn is an EnemyEmitterBlock.
        assertEquals(24, ours(class_7923.field_41178));
        assertTrue(class_7923.field_41175.get(id("enemy_emitter")) instanceof EnemyEmitterBlock);
        assertSame(ModBlocks.ENEMY_EMITTER,
                ((class_1747) class_7923.field_41178.get(id("enemy_emitter"))).method_7711());
        assertNotNull(class_7923.field_41181.get(id("enemy_emitter")));
        assertSame(ModBlocks.ENEMY_EMITTER_MENU, class_7923.field_41187.get(id("enemy_emitter")));
        // Four entries in field_41177, and 32 in field_41172, the registry whose ids ResourcesTest
        // matches against sounds.json.
        assertEquals(4, ours(class_7923.field_41177));
        assertEquals(32, ours(class_7923.field_41172));
        assertNotNull(class_7923.field_44687.get(id("main")));

        // Two payload types must be registered client-to-server and two server-to-client;
        // ServerMechanicsTest uses the S2C registry to decide which payloads players accept.
        assertTrue(PayloadTypeRegistry.playC2S().isRegistered(UseBombPayload.TYPE.comp_2242()));
        assertTrue(PayloadTypeRegistry.playC2S().isRegistered(TopDownModePayload.TYPE.comp_2242()));
        assertTrue(PayloadTypeRegistry.playS2C().isRegistered(BombTimerPayload.TYPE.comp_2242()));
        assertTrue(PayloadTypeRegistry.playS2C().isRegistered(ClockTimeStopPayload.TYPE.comp_2242()));
    }

    @Test
    void creativeTabListsTheModsItemsUnderItsName() {
        TestGame.init();
        class_1761 tab = class_7923.field_44687.get(id("main"));

        // The tab is built with a class_1761.class_8128 before its display name, icon and item
        // list are read.
        tab.method_47306(new class_1761.class_8128(class_7701.field_40183, false));

        assertEquals("Cirno Danmaku", tab.method_7737().getString());
        // The tab's icon stack holds the perfect freeze card.
        assertSame(ModItems.PERFECT_FREEZE_CARD, tab.method_7747().method_7909());
        List<String> names = List.of("enemy_emitter", "spell_remote", "perfect_freeze_card", "diamond_blizzard_card",
                "icicle_fall_card", "rainbow_wind_chime_card", "mercury_poison_card", "red_magic_card",
                "scarlet_shoot_card", "demarcation_card", "qed_495_card", "eternal_meek_card", "clock_corpse_card",
                "mountain_of_faith_card", "star_ritual_card", "apollo_13_card", "sacred_treasure_orb_card",
                "hourai_doll_card", "qianying_huayan_card", "fire_rat_robe_card", "long_neck_jewel_card",
                "little_bug_storm_card", "one_up", "bomb");
        // The tab's stacks, mapped to their items, must equal this list exactly and in order.
        // Inserting an item anywhere therefore means changing both this list and the count of 24.
        assertEquals(names.stream().map(name -> class_7923.field_41178.get(id(name))).toList(),
                tab.method_47313().stream().map(class_1799::method_7909).toList());
    }
}
