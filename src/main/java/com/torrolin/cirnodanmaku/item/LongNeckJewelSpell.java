/*
 * Drives one cast of a spell pattern tick by tick. Cast fixes a frame at the caster's eye position
 * and facing, then each game tick steps a LongNeckJewelPattern up to three frames and turns its
 * events into world entities. Spawn events create familiar entities keyed by pattern id, and laser
 * and orb events create laser and bullet entities. Live pattern familiars are moved to their
 * mapped positions each frame. Pattern coordinates go to the world through field, and the nearest
 * player comes back through targetNative. Each tick reschedules itself until the pattern finishes,
 * or calls cleanup when the source stops or leaves its level.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.FireRatLaserEntity;
import com.torrolin.cirnodanmaku.entity.LongNeckJewelPattern;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.NativeBulletMotion;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3419;

final class LongNeckJewelSpell {
    /**
     * Pattern point (192, 128) is the one that field maps onto the caster's eye position, and
     * targetNative maps that position back to it.
     */
    private static final double ANCHOR_X = 192.0;
    private static final double ANCHOR_Y = 128.0;

    /**
     * Runs the first tick at once. Every later tick is scheduled by the cast itself.
     */
    static void cast(class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    private static final class Cast {
        final class_1937 level;
        final SpellSource source;
        final LongNeckJewelPattern pattern = new LongNeckJewelPattern();
        /**
         * Captured once in the constructor: anchor, side and forward never follow the caster
         * afterwards, so the whole pattern stays where the cast began.
         */
        final class_243 anchor;
        final class_243 side;
        final class_243 forward;
        final double rotation;
        final Random random = new Random();
        /**
         * Entities spawned by this cast. They are kept so they can be driven each frame, finished
         * when the pattern ends, or discarded by cleanup. Familiars are keyed by the pattern's
         * familiar id.
         */
        final List<DanmakuEntity> orbs = new ArrayList<>();
        final List<FireRatLaserEntity> lasers = new ArrayList<>();
        final Map<Integer, FamiliarEntity> familiars = new HashMap<>();
        /**
         * Scratch list of ids whose pattern familiar died during one sub-step. It is emptied after
         * each sub-step.
         */
        final List<Integer> dead = new ArrayList<>();

        Cast(class_1937 level, SpellSource source) {
            this.level = level;
            this.source = source;
            anchor = source.getEyePosition();
            // Because rotation is facing minus a quarter turn, forward equals fromAngle(facing)
            // and side lies a quarter turn from it.
            rotation = source.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        // Maps pattern coordinates to a world position around the anchor.
        class_243 field(double x, double y) {
            // Example: x = 200, y = 128 gives anchor + side * 8 * PX. A y larger than 128 moves
            // the point along forward.
            return anchor.method_1019(side.method_1021((x - ANCHOR_X) * LongNeckJewelPattern.PX))
                    .method_1019(forward.method_1021((y - ANCHOR_Y) * LongNeckJewelPattern.PX));
        }

        /**
         * The inverse of field. The player's offset from the anchor is projected onto side and
         * forward with dot products and divided by PX. The returned vector carries pattern x and y
         * in its x and z slots, with y set to zero.
         */
        class_243 targetNative() {
            class_1657 target = source.nearestPlayer();
            if (target == null) {
                // This angle is always facingAngle - (facingAngle - π/2) = π/2. So with no player
                // the aim point is (bossX, bossY + 256), straight along pattern +y from the boss.
                double angle = source.facingAngle() - rotation;
                return new class_243(
                        pattern.bossX + Math.cos(angle) * 256.0,
                        0.0,
                        pattern.bossY + Math.sin(angle) * 256.0);
            }
            class_243 rel = target.method_73189().method_1020(anchor);
            return new class_243(
                    ANCHOR_X + rel.method_1026(side) / LongNeckJewelPattern.PX,
                    0.0,
                    ANCHOR_Y + rel.method_1026(forward) / LongNeckJewelPattern.PX);
        }

        void tick() {
            // When the source has ended or moved to another level, everything spawned is removed
            // and no further tick is scheduled.
            if (!source.isActive() || source.level() != level) {
                cleanup();
                return;
            }
            // Dropping entities that are already removed keeps the finishSpell pass at the end
            // from reaching them.
            orbs.removeIf(class_1297::method_31481);
            lasers.removeIf(class_1297::method_31481);
            // beginControlledTick here and finishControlledTick after the loop bracket every
            // sub-step of this game tick.
            familiars.values().forEach(FamiliarEntity::beginControlledTick);
            boolean laserSound = false;
            boolean orbSound = false;
            // The pattern advances three frames per game tick.
            for (int sub = 0; sub < 3 && !pattern.finished(); sub++) {
                // Read before step advances the pattern, so familiar ages below are measured
                // against the frame being played.
                int frame = pattern.frame;
                // Re-read on every sub-step so the aim follows the player between frames.
                class_243 target = targetNative();
                LongNeckJewelPattern.Events events = pattern.step(random::nextDouble, target.field_1352, target.field_1350);
                for (LongNeckJewelPattern.Spawn spawn : events.spawns()) {
                    class_243 at = field(spawn.x(), spawn.y());
                    FamiliarEntity familiar = new FamiliarEntity(ModEntities.FAMILIAR, level)
                            .setupFamiliar(at, 1202, 53, source);
                    level.method_8649(familiar);
                    familiars.put(spawn.id(), familiar);
                }
                for (LongNeckJewelPattern.Laser beam : events.lasers()) {
                    class_243 from = field(beam.x(), beam.y());
                    FireRatLaserEntity laser = new FireRatLaserEntity(ModEntities.LONG_NECK_JEWEL_LASER, level)
                            .setup(from, beam.angle() + rotation, source, 3 - sub, LongNeckJewelPattern.LASER_SPEED,
                                    LongNeckJewelPattern.LASER_LENGTH,
                                    FireRatLaserEntity.SKIN_LONG_NECK_JEWEL, beam.color());
                    level.method_8649(laser);
                    lasers.add(laser);
                    // Plays at most one laser sound per game tick, at the first beam's origin.
                    if (!laserSound) {
                        laserSound = true;
                        ModSounds.play(level, from.field_1352, from.field_1351, from.field_1350,
                                ModSounds.FIRE_RAT_LASER, class_3419.field_15248, 0.4F, 1.0F);
                    }
                }
                for (LongNeckJewelPattern.Orb orb : events.orbs()) {
                    double angle = orb.angle() + rotation;
                    NativeBulletMotion motion = new NativeBulletMotion(12, angle, orb.speed(), 0, 0, 0.0, 0)
                            .withAccelerationAngle(rotation + Math.PI / 2.0);
                    DanmakuEntity bullet = new DanmakuEntity(ModEntities.DANMAKU, level)
                            .setupFrom(field(orb.x(), orb.y()), DanmakuEntity.fromAngle(angle),
                                    orb.speed() * LongNeckJewelPattern.PX * 3.0,
                                    DanmakuType.IN_ROUND, orb.color(), 1.0F, source)
                            .setNoSlowdown(true)
                            .setLifetime(1202)
                            .setNativeMotion(motion, 3 - sub);
                    // A bullet already removed during setup is neither spawned nor tracked.
                    if (!bullet.method_31481()) {
                        level.method_8649(bullet);
                        orbs.add(bullet);
                    }
                }
                if (!events.orbs().isEmpty() && !orbSound) {
                    orbSound = true;
                    ModSounds.play(level, anchor.field_1352, anchor.field_1351, anchor.field_1350,
                            ModSounds.APOLLO_SHOOT, class_3419.field_15248, 0.3F, 1.0F);
                }
                for (LongNeckJewelPattern.Familiar familiar : pattern.familiars) {
                    FamiliarEntity entity = familiars.get(familiar.id);
                    if (entity == null) continue;
                    // A dead familiar fades only once. Its id is removed from the map after this
                    // sub-step, so the null check skips it from then on.
                    if (!(familiar.alive)) {
                        entity.beginFade();
                        dead.add(familiar.id);
                        continue;
                    }
                    entity.moveFamiliarFrame(field(familiar.x, familiar.y), frame - familiar.born);
                }
                for (Integer id : dead) familiars.remove(id);
                dead.clear();
            }
            familiars.values().forEach(FamiliarEntity::finishControlledTick);
            // On a normal finish, orbs get finishSpell and familiars fade, while lasers keep
            // running. Nothing is rescheduled.
            if (pattern.finished()) {
                source.finish();
                orbs.forEach(DanmakuEntity::finishSpell);
                familiars.values().forEach(FamiliarEntity::beginFade);
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        /**
         * Discards every tracked orb, laser and familiar at once, unlike the gradual ending of a
         * normal finish.
         */
        void cleanup() {
            source.finish();
            orbs.forEach(class_1297::method_31472);
            lasers.forEach(class_1297::method_31472);
            familiars.values().forEach(class_1297::method_31472);
        }
    }
}
