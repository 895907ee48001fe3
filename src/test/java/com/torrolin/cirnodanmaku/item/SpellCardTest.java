/*
 * Exercises spell cards on a TestGame server scene with a caster and a target player. The tests
 * cover using a card, emitter casts of each listed card, creative and client-side use, and cleanup
 * when the caster dies or leaves. Bullet hits, wall bounces, save and load, and freezing are
 * covered too. Each scene test stops its scene in a finally block, so a failed assertion still
 * tears it down. The last two tests skip the scene and step pattern classes directly with a fixed
 * draw, checking knife geometry and boss movement.
 */
package com.torrolin.cirnodanmaku.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolin.cirnodanmaku.TestGame;
import com.torrolin.cirnodanmaku.block.EnemyEmitterBlockEntity;
import com.torrolin.cirnodanmaku.block.ModBlocks;
import com.torrolin.cirnodanmaku.entity.ClockCorpsePattern;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.LittleBugStormPattern;
import com.torrolin.cirnodanmaku.entity.LongNeckJewelPattern;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.RestoredPattern;
import com.torrolin.cirnodanmaku.entity.SacredPattern;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.DoubleSupplier;

import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;

class SpellCardTest {
    /**
     * Card ids without the _card suffix, which the emitter test appends to look up each item.
     */
    private static final List<String> CARDS = List.of("star_ritual", "mountain_of_faith", "clock_corpse",
            "demarcation", "perfect_freeze", "diamond_blizzard", "icicle_fall", "rainbow_wind_chime",
            "mercury_poison", "red_magic", "scarlet_shoot", "qed_495", "eternal_meek", "apollo_13",
            "sacred_treasure_orb", "hourai_doll", "fire_rat_robe", "long_neck_jewel", "qianying_huayan",
            "little_bug_storm");

    @Test
    void usingACardCastsItsPatternToTheEnd() {
        TestGame g = TestGame.scene();
        try {
            // hold puts one card in the caster's hand and returns that stack, so its emptiness
            // shows the use consumed it.
            class_1799 card = TestGame.hold(g.caster, "icicle_fall_card", 1);
            assertEquals(class_1269.field_5812, use(g.world, g.caster));
            assertTrue(card.method_7960(), "the card is used up");
            assertEquals(List.of("Declared: Icicle Fall Card"), g.caster.messageStrings());
            // Icicle Fall plays its cast sound without the generic declaration.
            assertEquals(List.of(ModSounds.ICICLE_FALL_CAST), g.world.sounds.stream().map(p -> p.sound()).toList());

            // After 60 ticks bullets exist; one more tick must move the first of them.
            g.server.tick(60);
            DanmakuEntity bullet = danmaku(g.world).getFirst();
            class_243 before = bullet.method_73189();
            g.server.tick();
            assertNotEquals(before, bullet.method_73189(), "bullets move");

            // Icicle Fall runs 1800 frames, three a tick: 600 ticks in all, the first on use.
            g.server.tick(540);
            // The target starts at 20 health, so anything below shows a hit.
            assertTrue(g.target.method_6032() < 20.0F, "the other player is hit");
            // Its bullets were handed on at the end: the caster leaving no longer takes them away.
            assertFalse(danmaku(g.world).isEmpty());
            g.server.disconnect(g.caster);
            g.server.tick();
            assertFalse(danmaku(g.world).isEmpty(), "an ended cast no longer removes its bullets");
        } finally {
            g.stop();
        }
    }

    @Test
    void everyCardRunsItsPatternToTheEnd() {
        for (String id : CARDS) {
            TestGame g = TestGame.scene();
            try {
                // An emitter casts the card so the end shows: the cast releases its source when done.
                class_2338 pos = new class_2338(0, 0, -3);
                // The emitter is set three blocks from the origin and its block entity is read
                // back to load the card into slot 0.
                g.world.method_8652(pos, ModBlocks.ENEMY_EMITTER.method_9564(), 3);
                EnemyEmitterBlockEntity emitter = (EnemyEmitterBlockEntity) g.world.method_8321(pos);
                emitter.method_5447(0, new class_1799(TestGame.item(id + "_card")));
                // trigger must return true for the cast to start; the card id is the failure
                // message.
                assertTrue(emitter.trigger(g.caster), id);
                boolean shot = false;
                // The longest card, qed_495, runs 9000 frames: 3000 ticks.
                for (int tick = 0; tick < 3100 && emitter.isCasting(); tick++) {
                    try {
                        g.server.tick();
                    } catch (RuntimeException e) {
                        // A thrown exception is rewrapped with the card id and tick, so the
                        // failing card is named.
                        throw new AssertionError(id + " threw at tick " + tick, e);
                    }
                    // Bullets are taken away after ten ticks to keep twenty whole casts quick.
                    for (DanmakuEntity d : danmaku(g.world)) {
                        shot = true;
                        if (d.field_6012 >= 10) d.method_31472();
                    }
                }
                // Each card must have shot at least once and must no longer be casting.
                assertTrue(shot, id + " shoots bullets");
                assertFalse(emitter.isCasting(), id + " runs to its end");
            } finally {
                g.stop();
            }
        }
    }

    @Test
    void creativeKeepsTheCardAndTheClientCastsNothing() {
        TestGame g = TestGame.scene();
        try {
            // A client world and player are built by hand; using the card there returns the same
            // result, but over 70 server ticks the card stays, no message is posted and no bullet
            // appears on either side.
            class_638 clientWorld = new class_638(g.world.method_27983(), 0L);
            class_746 clientPlayer = new class_746(clientWorld, "Caster");
            class_1799 clientCard = new class_1799(TestGame.item("perfect_freeze_card"));
            clientPlayer.method_6122(class_1268.field_5808, clientCard);
            assertEquals(class_1269.field_5812, use(clientWorld, clientPlayer));
            g.server.tick(70);
            assertEquals(1, clientCard.method_7947());
            assertTrue(clientPlayer.messages.isEmpty());
            assertTrue(clientWorld.entities().stream().noneMatch(e -> e instanceof DanmakuEntity));
            assertTrue(danmaku(g.world).isEmpty());

            // In creative on the server, the card count stays at 1 while bullets are still cast.
            g.caster.setCreative(true);
            class_1799 card = TestGame.hold(g.caster, "perfect_freeze_card", 1);
            use(g.world, g.caster);
            g.server.tick(70);
            assertEquals(1, card.method_7947(), "creative keeps the card");
            assertFalse(danmaku(g.world).isEmpty(), "and still casts");
        } finally {
            g.stop();
        }
    }

    @Test
    void aCastWhoseCasterDiesOrLeavesRemovesItsBullets() {
        TestGame g = TestGame.scene();
        try {
            TestGame.hold(g.caster, "perfect_freeze_card", 1);
            use(g.world, g.caster);
            g.server.tick(70);
            assertFalse(danmaku(g.world).isEmpty());
            // 100 damage is far past the caster's 20 health, so the next tick finds a dead caster.
            g.caster.method_64397(g.world, g.world.method_48963().method_48831(), 100.0F);
            g.server.tick();
            assertTrue(danmaku(g.world).isEmpty(), "a dead caster's bullets go");
        } finally {
            g.stop();
        }
        g = TestGame.scene();
        try {
            // Long Neck Jewel has bullets, familiars and lasers out by tick 40.
            TestGame.hold(g.caster, "long_neck_jewel_card", 1);
            use(g.world, g.caster);
            g.server.tick(40);
            // Players are left out, and the count is of distinct entity types, not of entities.
            assertEquals(3, g.world.entities().stream().filter(e -> !(e instanceof class_1657))
                    .map(e -> e.method_5864()).distinct().count());
            g.server.disconnect(g.caster);
            g.server.tick();
            // Only players remain one tick after the caster leaves.
            assertTrue(g.world.entities().stream().allMatch(e -> e instanceof class_1657),
                    "a leaving caster's bullets, familiars and lasers go");
        } finally {
            g.stop();
        }
    }

    @Test
    void theOwnerIsNeverHitAndAHitBulletIsRemoved() {
        TestGame g = TestGame.scene();
        try {
            // Three blocks a tick: each bullet starts 1.5 blocks before a player and ends 1.5 past, so
            // only the swept test finds the player.
            DanmakuEntity pastOwner = bullet(g, new class_243(0, 1, -1.5));
            DanmakuEntity atTarget = bullet(g, new class_243(0, 1, 4.5));
            g.server.tick();
            // The caster keeps 20 health and its bullet flies on, while the target drops to 19 and
            // its bullet is removed.
            assertEquals(20.0F, g.caster.method_6032());
            assertFalse(pastOwner.method_31481());
            assertEquals(19.0F, g.target.method_6032(), "damage 1");
            assertTrue(atTarget.method_31481());
        } finally {
            g.stop();
        }
    }

    @Test
    void aQedBulletBouncesOffAWall() {
        TestGame g = TestGame.scene();
        try {
            // A stone wall four blocks to the caster's side, at the bullets' height.
            for (int z = -8; z <= 8; z++) {
                g.world.method_8652(new class_2338(4, 1, z), class_2246.field_10340.method_9564(), 3);
            }
            TestGame.hold(g.caster, "qed_495_card", 1);
            use(g.world, g.caster);
            // The first ring comes at frame 180, tick 60.
            g.server.tick(61);
            // The bullet heading most nearly +X is the one aimed at the wall, and a dirX above
            // 0.99 confirms it.
            DanmakuEntity toWall = danmaku(g.world).stream()
                    .max(Comparator.comparingDouble(DanmakuEntity::dirX)).orElseThrow();
            assertTrue(toWall.dirX() > 0.99F);
            // Forty ticks later it is alive, heading back, and still below x 4, where the wall
            // stands.
            g.server.tick(40);
            assertFalse(toWall.method_31481());
            assertTrue(toWall.dirX() < -0.99F, "the heading turns back");
            assertTrue(toWall.method_23317() < 4.0, "and the bullet stays on its side of the wall");
        } finally {
            g.stop();
        }
    }

    @Test
    void aSavedAndLoadedBulletKeepsItsHeadingSpeedAndOwner() {
        TestGame g = TestGame.scene();
        try {
            // Direction 3, 0, -4 has length 5, so the stored heading is 0.6, -0.8; loading must
            // give back this unit vector, the speed 0.25 and the owner.
            DanmakuEntity saved = new DanmakuEntity(ModEntities.DANMAKU, g.world).setup(new class_243(0, 1, 2),
                    new class_243(3, 0, -4), 0.25, DanmakuType.ORB, 15, 1.0F, g.caster);
            // The bullet is written into a fresh view, and a new entity reads it back through
            // toReadView.
            class_11372 view = new class_11372();
            saved.method_5647(view);
            DanmakuEntity loaded = new DanmakuEntity(ModEntities.DANMAKU, g.world);
            loaded.method_5651(view.toReadView());
            assertEquals(0.6F, loaded.dirX(), 1e-6);
            assertEquals(-0.8F, loaded.dirZ(), 1e-6);
            assertEquals(0.25F, loaded.speed(), 1e-6);
            assertTrue(loaded.isOwnedBy(g.caster.method_5667()), "the owner comes back");
        } finally {
            g.stop();
        }
    }

    @Test
    void aFrozenOrStoppedBulletStaysPutAfterItSlows() {
        TestGame g = TestGame.scene();
        try {
            // Both bullets start at the same spot with speed 0.05, heading opposite ways along x.
            DanmakuEntity frozen = new DanmakuEntity(ModEntities.DANMAKU, g.world).setup(new class_243(0, 1, -3),
                    new class_243(1, 0, 0), 0.05, DanmakuType.RICE, 15, 1.0F, g.caster);
            // The morph sequence slows to a stop over 45 ticks, then waits 20 before relaunching.
            DanmakuEntity stopped = new DanmakuEntity(ModEntities.DANMAKU, g.world).setup(new class_243(0, 1, -3),
                    new class_243(-1, 0, 0), 0.05, DanmakuType.RICE, 15, 1.0F, g.caster)
                    .setMorphSequence(45, 20, DanmakuType.RING, 2, 10, 0.0, 0.05);
            g.world.method_8649(frozen);
            g.world.method_8649(stopped);
            // Past FLY_TICKS both bullets slow down.
            g.server.tick(50);
            // The freeze is applied only after 50 ticks; positions are then compared exactly, so
            // any drift in the five ticks fails.
            frozen.applyFreeze();
            class_243 frozenAt = frozen.method_73189(), stoppedAt = stopped.method_73189();
            g.server.tick(5);
            assertEquals(frozenAt, frozen.method_73189());
            assertEquals(stoppedAt, stopped.method_73189());
        } finally {
            g.stop();
        }
    }

    @Test
    void clockCorpseKnifeGroupsCloseInOnTheTarget() {
        ClockCorpsePattern.Point target = new ClockCorpsePattern.Point(192, 400);
        List<ClockCorpsePattern.Bullet> knives = new ArrayList<>();
        ClockCorpsePattern pattern = new ClockCorpsePattern();
        // Only daggers are collected, and the other scene hooks do nothing, so the test sees knife
        // positions alone.
        ClockCorpsePattern.Scene scene = new ClockCorpsePattern.Scene() {
            public ClockCorpsePattern.Point target() { return target; }
            public void emit(ClockCorpsePattern.Bullet bullet) { if (bullet.dagger()) knives.add(bullet); }
            public void stop(boolean on) {}
            public void sound(int code) {}
            public void declare() {}
            public void effect(int kind, int color) {}
        };
        // The first stop fires ten groups of nine knives; groups 0 and 8 lie on the same side.
        while (knives.size() < 90) pattern.step(() -> 0.5, scene);
        // Group 8 is indices 72 to 80 and group 0 is 0 to 8; the later group's mean distance to
        // the target must be smaller.
        assertTrue(distance(knives.subList(72, 81), target) < distance(knives.subList(0, 9), target));
    }

    @Test
    void aBossRightOfX256MovesBackLeft() {
        // The draw 0.75 aims an eighth of a turn down to the right, toward a player on the right:
        // a boss held at x 300 must mirror every such move to the left.
        DoubleSupplier draw = () -> 0.75;
        SacredPattern sacred = new SacredPattern();
        LittleBugStormPattern storm = new LittleBugStormPattern();
        LongNeckJewelPattern jewel = new LongNeckJewelPattern();
        RestoredPattern.Apollo apollo = new RestoredPattern.Apollo();
        double[] leftmost = {300, 300, 300, 300};
        for (int frame = 0; frame < 2200; frame++) {
            // Each frame resets every boss to x 300, so each step's move is measured from there
            // and any move right fails the check.
            sacred.bossX = storm.bossX = jewel.bossX = apollo.bossX = 300;
            sacred.step(draw, 380, 400, 0);
            storm.step(draw, 380, 400);
            jewel.step(draw, 380, 400);
            // Apollo's step takes a different argument list, with 380 as its last argument.
            apollo.step(draw, 0, 380);
            double[] x = {sacred.bossX, storm.bossX, jewel.bossX, apollo.bossX};
            for (int i = 0; i < 4; i++) {
                assertTrue(x[i] <= 300, "boss " + i + " at frame " + frame);
                leftmost[i] = Math.min(leftmost[i], x[i]);
            }
        }
        // Each boss must also have moved left at least once within the 2200 frames.
        for (double x : leftmost) assertTrue(x < 300, "each boss moves");
    }

    private static double distance(List<ClockCorpsePattern.Bullet> group, ClockCorpsePattern.Point to) {
        // Mean straight-line distance from each bullet to the point; an empty group throws.
        return group.stream().mapToDouble(b -> Math.hypot(b.x() - to.x(), b.y() - to.y())).average().orElseThrow();
    }

    private static class_1269 use(class_1937 world, class_1657 player) {
        class_1268 hand = class_1268.field_5808;
        // Calls the use method of the item held in the player's main hand and returns its result.
        return player.method_5998(hand).method_7909().method_7836(world, player, hand);
    }

    private static List<DanmakuEntity> danmaku(class_1937 world) {
        // Every danmaku entity currently in the world, as a list.
        return world.entities().stream().filter(e -> e instanceof DanmakuEntity)
                .map(e -> (DanmakuEntity) e).toList();
    }

    /** A caster's orb flying +Z at three blocks a tick. */
    private static DanmakuEntity bullet(TestGame g, class_243 at) {
        // Owned by the caster, so the hit test must skip the caster when the bullet passes it.
        DanmakuEntity d = new DanmakuEntity(ModEntities.DANMAKU, g.world)
                .setup(at, new class_243(0, 0, 1), 3.0, DanmakuType.ORB, 15, 1.0F, g.caster);
        g.world.method_8649(d);
        return d;
    }
}
