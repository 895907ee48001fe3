/*
 * Drives a LittleBugStormPattern with its own seeded random source. It re-runs one game tick later
 * until the pattern reports finished or the caster stops being active. Each of up to three frames
 * per tick feeds the nearest player's playfield position into pattern.step. The returned rings and
 * eggs become world bullets, and spawns become familiar entities. Familiar entities are linked to
 * the pattern's scripted familiars by id. Each frame they are moved along their scripts, or faded
 * and dropped from the map when the script marks them expired. Playfield coordinates map onto the
 * horizontal plane around the eye position captured at cast start.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.LittleBugStormPattern;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.NativeBulletMotion;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class LittleBugStormSpell {
    /**
     * Passed to setupFamiliar for every familiar this spell spawns.
     */
    private static final int FAMILIAR_TICKS = 72;
    private static final double ANCHOR_X = 192.0;
    private static final double ANCHOR_Y = 128.0;

    private LittleBugStormSpell() {
    }

    static void cast(net.minecraft.class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    private static final class Cast {
        final net.minecraft.class_1937 level;
        final SpellSource source;
        final LittleBugStormPattern pattern = new LittleBugStormPattern();
        final net.minecraft.class_243 anchor;
        final net.minecraft.class_243 side;
        final net.minecraft.class_243 forward;
        final double rotation;
        /**
         * The seed comes from nextInt(65536), so it lies between 0 and 65535 inclusive, and a new
         * seed is drawn for each cast.
         */
        final LittleBugStormPattern.NativeRandom random = new LittleBugStormPattern.NativeRandom(new Random().nextInt(65536));
        final List<DanmakuEntity> bullets = new ArrayList<>();
        /**
         * Maps pattern familiar ids to their entities. An entry is removed once its scripted
         * familiar expires.
         */
        final Map<Integer, FamiliarEntity> familiars = new HashMap<>();
        /**
         * Collects the ids that expire during one frame so they can be dropped from the map after
         * the scan. It is cleared at the end of every frame.
         */
        final List<Integer> expired = new ArrayList<>();

        Cast(net.minecraft.class_1937 level, SpellSource source) {
            this.level = level;
            this.source = source;
            anchor = source.getEyePosition();
            rotation = source.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        // Maps playfield coordinates onto the horizontal plane around the cast anchor.
        net.minecraft.class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - ANCHOR_X) * LittleBugStormPattern.PX)).method_1019(forward.method_1021((y - ANCHOR_Y) * LittleBugStormPattern.PX));
        }

        // Nearest player in playfield coordinates (x, 0, y); without one, a point ahead of the boss along the facing.
        net.minecraft.class_243 playerNative() {
            net.minecraft.class_1657 player = source.nearestPlayer();
            if (player == null) {
                double angle = source.facingAngle() - rotation;
                // Places a point 256 playfield units from the boss position, in the caster's
                // current facing expressed relative to rotation.
                return new net.minecraft.class_243(pattern.bossX + Math.cos(angle) * 256.0, 0.0, pattern.bossY + Math.sin(angle) * 256.0);
            }
            // The point is lifted by half of method_5751 and taken relative to the anchor before
            // projecting.
            net.minecraft.class_243 relative = player.method_73189().method_1031(0.0, player.method_5751() * 0.5, 0.0).method_1020(anchor);
            // Projects onto side and forward and divides by PX, then offsets by the anchor
            // constants. A player exactly at the anchor maps to (192, 0, 128). The z component
            // carries the playfield y and the y component is unused.
            return new net.minecraft.class_243(ANCHOR_X + relative.method_1026(side) / LittleBugStormPattern.PX, 0.0, ANCHOR_Y + relative.method_1026(forward) / LittleBugStormPattern.PX);
        }

        void tick() {
            if (!source.isActive() || source.level() != level) {
                cleanup();
                return;
            }
            bullets.removeIf(net.minecraft.class_1297::method_31481);
            familiars.values().forEach(FamiliarEntity::beginControlledTick);

            // Three pattern frames run per game tick.
            for (int sub = 0; sub < 3 && !pattern.finished(); sub++) {
                net.minecraft.class_243 playerPos = playerNative();
                LittleBugStormPattern.Events events = pattern.step(random, playerPos.field_1352, playerPos.field_1350);

                // One shot sound per frame at the anchor, whenever the frame produced rings or
                // eggs.
                if (!events.rings().isEmpty() || !events.eggs().isEmpty()) {
                    ModSounds.play(level, anchor.field_1352, anchor.field_1351, anchor.field_1350, ModSounds.APOLLO_SHOOT, net.minecraft.class_3419.field_15248, 0.35f, 1.0f);
                }
                for (LittleBugStormPattern.Ring ring : events.rings()) {
                    for (int i = 0; i < ring.count(); i++) {
                        // Spreads the ring's bullets evenly from ring.angle. For example, a count
                        // of 8 puts them π/4 apart, each then turned into world space by adding
                        // rotation.
                        double direction = ring.angle() + Math.PI * 2.0 * i / ring.count() + rotation;
                        NativeBulletMotion motion = new NativeBulletMotion(13, direction, ring.speed(), 0, 0, ring.turn(), ring.hatchHue(), ring.hatchSpeed()).withEggTurns(ring.turn(), ring.hatchTurn());
                        net.minecraft.class_243 vector = DanmakuEntity.fromAngle(direction);
                        // The spawn point is pulled back along the travel direction by four
                        // frames' worth of movement.
                        net.minecraft.class_243 origin = field(ring.x(), ring.y()).method_1020(vector.method_1021(ring.speed() * 4.0 * LittleBugStormPattern.PX));
                        DanmakuEntity bullet = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(origin, vector, ring.speed() * LittleBugStormPattern.PX * 3.0, DanmakuType.IN_SMALL, 0, 1.0f, source).setNoSlowdown(true).setLifetime(742).setNativeMotion(motion, 3 - sub);
                        if (!bullet.method_31481()) {
                            level.method_8649(bullet);
                            bullets.add(bullet);
                        }
                    }
                }
                for (LittleBugStormPattern.Spawn spawn : events.spawns()) {
                    net.minecraft.class_243 at = field(spawn.x(), spawn.y());
                    FamiliarEntity familiar = new FamiliarEntity(ModEntities.FAMILIAR, level).setupFamiliar(at, FAMILIAR_TICKS, 55, source);
                    level.method_8649(familiar);
                    familiars.put(spawn.id(), familiar);
                }
                for (LittleBugStormPattern.Egg egg : events.eggs()) {
                    double direction = egg.angle() + rotation;
                    // Eggs use the same four-frame back-off as ring bullets, with kind 14, color 8
                    // and lifetime 742.
                    DanmakuEntity bullet = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(field(egg.x(), egg.y()).method_1020(DanmakuEntity.fromAngle(direction).method_1021(egg.speed() * 4.0 * LittleBugStormPattern.PX)), DanmakuEntity.fromAngle(direction), egg.speed() * LittleBugStormPattern.PX * 3.0, DanmakuType.IN_OVAL, 8, 1.0f, source).setNoSlowdown(true).setLifetime(742).setNativeMotion(new NativeBulletMotion(14, direction, egg.speed(), 0, 0, 0.0, 8), 3 - sub);
                    if (!bullet.method_31481()) {
                        level.method_8649(bullet);
                        bullets.add(bullet);
                    }
                }
                for (LittleBugStormPattern.Familiar scripted : pattern.familiars) {
                    // Scripted familiars without an entity in the map, including those already
                    // expired and removed, are skipped.
                    FamiliarEntity entity = familiars.get(scripted.id);
                    if (entity == null) {
                        continue;
                    }
                    // An expired familiar starts fading and is queued for removal from the map.
                    // Once removed, it no longer receives controlled ticks.
                    if (scripted.expired) {
                        entity.beginFade();
                        expired.add(scripted.id);
                    } else {
                        // The age passed is one more than the script's own age at the current
                        // pattern frame.
                        entity.moveFamiliarFrame(field(scripted.x, scripted.y), scripted.age(pattern.frame) + 1);
                    }
                }
                for (Integer id : expired) {
                    familiars.remove(id);
                }
                expired.clear();
            }
            // Only familiars still in the map finish their controlled tick. Faded ones were
            // removed earlier in the tick.
            familiars.values().forEach(FamiliarEntity::finishControlledTick);
            // On a normal end, bullets get finishSpell and the remaining familiars fade rather
            // than being removed outright.
            if (pattern.finished()) {
                source.finish();
                bullets.forEach(DanmakuEntity::finishSpell);
                familiars.values().forEach(FamiliarEntity::beginFade);
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        /**
         * The lists are left uncleared, because nothing reschedules after cleanup.
         */
        void cleanup() {
            // Unlike the normal end, bullets and familiars are removed immediately.
            source.finish();
            bullets.forEach(net.minecraft.class_1297::method_31472);
            familiars.values().forEach(net.minecraft.class_1297::method_31472);
        }
    }
}
