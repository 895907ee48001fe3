/*
 * Runs the fire-rat spell card as a cast that reschedules itself and pulls events from
 * FireRatPattern instead of receiving callbacks. Each game tick runs up to three pattern steps.
 * Each step's Events lists bullets, which become fire danmaku with native motion, and lasers,
 * which fire from their pattern point toward the nearest player. Four familiars spawn at the
 * anchor when the frame reaches START and then follow paths that FireRatPattern computes from the
 * frames elapsed since START. The cast ends at DURATION, or early through cleanup if the source is
 * inactive or in another level.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.FireRatLaserEntity;
import com.torrolin.cirnodanmaku.entity.FireRatPattern;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.NativeBulletMotion;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3419;

final class FireRatSpell {
    static void cast(class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    private static final class Cast {
        final class_1937 level;
        final SpellSource source;
        final FireRatPattern pattern = new FireRatPattern();
        final class_243 anchor;
        final class_243 side;
        final class_243 forward;
        final double rotation;
        final List<DanmakuEntity> bullets = new ArrayList<>();
        final List<FireRatLaserEntity> lasers = new ArrayList<>();
        /**
         * Keyed 0 to 3 by familiar index, the same index FireRatPattern uses for each path.
         */
        final Map<Integer, FamiliarEntity> familiars = new HashMap<>();

        Cast(class_1937 level, SpellSource source) {
            this.level = level;
            this.source = source;
            anchor = source.getEyePosition();
            rotation = source.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        /**
         * Same mapping as the other spell casts, but centred on (192, 128) in pattern units.
         */
        class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - 192.0) * FireRatPattern.PX)).method_1019(forward.method_1021((y - 128.0) * FireRatPattern.PX));
        }

        /**
         * Returns a world angle directly: atan2 of the player's coordinates minus the matching
         * components of from, with the raw facing angle as the fallback. Laser headings are
         * therefore not offset by rotation.
         */
        double aim(class_243 from) {
            class_1657 player = source.nearestPlayer();
            return player == null ? source.facingAngle()
                    : Math.atan2(player.method_23321() - from.field_1350, player.method_23317() - from.field_1352);
        }

        void tick() {
            if (!source.isActive() || source.level() != level) {
                cleanup();
                return;
            }
            bullets.removeIf(class_1297::method_31481);
            lasers.removeIf(class_1297::method_31481);
            familiars.values().forEach(FamiliarEntity::beginControlledTick);
            for (int sub = 0; sub < 3 && pattern.frame < FireRatPattern.DURATION; sub++) {
                // Read before step(), so spawning and familiar placement use the frame this step
                // starts from.
                int frame = pattern.frame;
                // The four familiars are created only on the step whose frame equals START; the
                // frame >= START branch below looks them up by index.
                if (frame == FireRatPattern.START) {
                    for (int i = 0; i < 4; i++) {
                        FamiliarEntity familiar = new FamiliarEntity(ModEntities.FAMILIAR, level)
                                .setupFamiliar(anchor, 1242, 53, source);
                        level.method_8649(familiar);
                        familiars.put(i, familiar);
                    }
                }
                FireRatPattern.Events events = pattern.step();
                for (FireRatPattern.Bullet bullet : events.bullets()) {
                    double angle = rotation + bullet.angle();
                    // Bullet heading is turned by the cast rotation so the pattern follows the
                    // caster's facing.
                    NativeBulletMotion motion = new NativeBulletMotion(11, angle, 0.5, 100, 120,
                            bullet.acceleration(), 1, angle);
                    // 3 - sub is the number of substeps left in this game tick, counting the
                    // current one: 3 for the first substep and 1 for the last. Lasers receive the
                    // same count.
                    DanmakuEntity entity = new DanmakuEntity(ModEntities.DANMAKU, level)
                            .setupFrom(field(bullet.x(), bullet.y()), DanmakuEntity.fromAngle(angle),
                                    0.0867, DanmakuType.IN_FIRE,
                                    1, 1.0F, source).setNoSlowdown(true)
                            .setLifetime(1242).setNativeMotion(motion, 3 - sub);
                    // An entity that setup already marked removed is not spawned but is still
                    // listed; the next tick's removeIf drops it.
                    if (!entity.method_31481()) {
                        level.method_8649(entity);
                    }
                    bullets.add(entity);
                }
                // One shot sound plays per step that produced bullets, at the anchor rather than
                // at each bullet.
                if (!events.bullets().isEmpty()) {
                    ModSounds.play(level, anchor.field_1352, anchor.field_1351, anchor.field_1350, ModSounds.APOLLO_SHOOT,
                            class_3419.field_15248, 0.35F, 1.0F);
                }
                for (FireRatPattern.Laser laser : events.lasers()) {
                    class_243 from = field(laser.x(), laser.y());
                    FireRatLaserEntity entity = new FireRatLaserEntity(ModEntities.FIRE_RAT_LASER, level)
                            .setup(from, aim(from), source, 3 - sub);
                    level.method_8649(entity);
                    lasers.add(entity);
                    ModSounds.play(level, from.field_1352, from.field_1351, from.field_1350, ModSounds.FIRE_RAT_LASER,
                            class_3419.field_15248, 0.4F, 1.0F);
                }
                // From START on, each familiar moves every step to its path point for the frames
                // elapsed since START. For example, frame START + 10 asks familiarX and familiarY
                // for step 10.
                if (frame >= FireRatPattern.START) {
                    for (int i = 0; i < 4; i++) {
                        familiars.get(i).moveFamiliarFrame(field(FireRatPattern.familiarX(i, frame - FireRatPattern.START),
                                FireRatPattern.familiarY(i, frame - FireRatPattern.START)), frame - FireRatPattern.START);
                    }
                }
            }
            familiars.values().forEach(FamiliarEntity::finishControlledTick);
            // At the end, bullets get finishSpell and familiars get method_31472; lasers are not
            // touched.
            if (pattern.frame >= FireRatPattern.DURATION) {
                source.finish();
                bullets.forEach(DanmakuEntity::finishSpell);
                familiars.values().forEach(class_1297::method_31472);
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        /**
         * Early-exit path: bullets, lasers and familiars all get method_31472 and the source is
         * finished.
         */
        void cleanup() {
            source.finish();
            bullets.forEach(class_1297::method_31472);
            lasers.forEach(class_1297::method_31472);
            familiars.values().forEach(class_1297::method_31472);
        }
    }
}
