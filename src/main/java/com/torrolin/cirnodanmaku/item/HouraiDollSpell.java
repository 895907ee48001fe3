/*
 * Runs a timed bullet pattern that re-runs itself one game tick later through DanmakuScheduler
 * until the pattern's duration is reached or the caster stops being active. Each game tick
 * advances up to three pattern frames. After the opening delay it places two familiar markers on
 * scripted paths, which fire aimed rounds and ovals. The caster's eye fires 32-bullet rings and
 * arrow batches. Playfield coordinates are mapped onto the horizontal plane around the eye
 * position and facing captured when the cast began. Every spawned bullet is tracked, so the
 * bullets can be handed off at the normal end or removed when the cast stops early.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.HouraiPattern;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

final class HouraiDollSpell {
    private HouraiDollSpell() {
    }

    /**
     * Runs the first tick at once. Each later tick is queued by tick itself, so the Cast object is
     * reachable only through the scheduler after this call.
     */
    static void cast(net.minecraft.class_1937 level, SpellSource caster) {
        new Cast(level, caster).tick();
    }

    private static final class Cast {
        private final net.minecraft.class_1937 level;
        private final SpellSource caster;
        /**
         * The anchor, forward and side vectors are captured once in the constructor, so the whole
         * pattern stays fixed in place even if the caster later moves or turns.
         */
        private final net.minecraft.class_243 anchor;
        private final net.minecraft.class_243 forward;
        private final net.minecraft.class_243 side;
        /**
         * These are the two familiars' playfield positions, which advance mutates in place every
         * frame. Path 0 fires with color 6 and path 1 with color 2.
         */
        private final HouraiPattern.Familiar[] paths = {
                new HouraiPattern.Familiar(0.0, 448.0),
                new HouraiPattern.Familiar(384.0, 0.0)
        };
        /**
         * Both entries stay null until the frame where age first reaches 0, which is why each loop
         * over markers checks for null.
         */
        private final FamiliarEntity[] markers = new FamiliarEntity[2];
        private final List<DanmakuEntity> owned = new ArrayList<>();
        /**
         * Counts pattern frames rather than game ticks, at three frames per tick.
         */
        private int frame;
        /**
         * Holds the aim chosen on the latest arrow batch frame. Each single arrow reuses it until
         * the next batch re-aims.
         */
        private net.minecraft.class_243 arrowDirection;

        Cast(net.minecraft.class_1937 level, SpellSource caster) {
            this.level = level;
            this.caster = caster;
            this.anchor = caster.getEyePosition();
            double facing = caster.facingAngle();
            this.forward = DanmakuEntity.fromAngle(facing);
            this.side = DanmakuEntity.fromAngle(facing - Math.PI / 2.0);
        }

        private boolean active() {
            return caster.isActive() && caster.level() == level && frame < HouraiPattern.DURATION;
        }

        void tick() {
            // Any early stop goes through cleanup, which removes the tracked bullets instead of
            // handing them off with finishSpell.
            if (!active()) {
                cleanup();
                return;
            }
            // Drops entities for which method_31481 is true, so later handling only touches
            // bullets still present.
            owned.removeIf(net.minecraft.class_1297::method_31481);
            for (FamiliarEntity marker : markers) {
                if (marker != null) {
                    marker.beginControlledTick();
                }
            }

            // Three pattern frames run per game tick.
            for (int subframe = 0; subframe < 3 && frame < HouraiPattern.DURATION; subframe++) {
                // Age is negative during the opening, so no bullets or markers spawn then, but
                // frame still advances at the bottom of the loop.
                int age = frame - HouraiPattern.OPENING;
                if (age >= 0) {
                    // Subframe 0 passes 2, subframe 1 passes 1 and subframe 2 passes 0. Bullets
                    // from earlier frames in the same tick get more catch-up ticks.
                    int priorTicks = 2 - subframe;
                    // Frame only increases, so age 0 is reached exactly once, and it comes before
                    // every later age. This guarantees markers[i] is non-null wherever it is used
                    // below.
                    if (age == 0) {
                        for (int i = 0; i < markers.length; i++) {
                            markers[i] = new FamiliarEntity(ModEntities.FAMILIAR, level).setupFamiliar(field(paths[i].x, paths[i].y), 1800, 55, caster);
                            level.method_8649(markers[i]);
                        }
                    }
                    // Resolved once per frame and shared by the aimed rounds and the arrow batch.
                    HouraiPattern.Target target = nearestOther();
                    for (int i = 0; i < paths.length; i++) {
                        net.minecraft.class_243 origin = field(paths[i].x, paths[i].y);
                        int color = i == 0 ? 6 : 2;
                        if (HouraiPattern.roundAt(age)) {
                            // The target keeps the origin's own height, so only the horizontal
                            // offset matters. With no player, the round is aimed at the caster's
                            // eye.
                            net.minecraft.class_243 direction = directionTo(origin, target == null ? caster.getEyePosition() : new net.minecraft.class_243(target.x(), origin.field_1351, target.z()));
                            spawn(origin, direction, DanmakuType.IN_ROUND, color, 0.0, new HouraiPattern.Motion(71, 60, 0.0, 0.0019266666666666666), priorTicks);
                        }
                        if (HouraiPattern.ovalAt(age)) {
                            DanmakuEntity bullet = spawn(origin, forward, DanmakuType.IN_OVAL, color, 0.0, new HouraiPattern.Motion(0, 0, 0.0, 0.0), priorTicks);
                            // Converts the frames left into game ticks, rounding up, plus one. For
                            // example, 10 frames left gives (10 + 2) / 3 + 1 = 5 ticks, so the
                            // oval lasts until the pattern ends.
                            bullet.setLifetime((HouraiPattern.DURATION - frame + 2) / 3 + 1);
                        }
                        // The path advances only after this frame's shots, so those shots leave
                        // from the position before the move.
                        paths[i].advance(age);
                        markers[i].moveFamiliarFrame(field(paths[i].x, paths[i].y), age);
                    }
                    if (HouraiPattern.ringAt(age)) {
                        double offset = level.field_9229.method_43058() * Math.PI * 2.0;
                        double speed = (1.5 + level.field_9229.method_43058() * 0.5) * HouraiPattern.PX;
                        net.minecraft.class_243 ringOrigin = caster.getEyePosition();
                        // Produces 32 directions spaced 2π/32 apart, all rotated by the same
                        // random offset.
                        for (int i = 0; i < 32; i++) {
                            net.minecraft.class_243 direction = DanmakuEntity.fromAngle(offset + Math.PI * 2.0 * i / 32);
                            // The initial speed is three times the per-frame speed, because three
                            // frames run in each game tick.
                            spawn(ringOrigin, direction, DanmakuType.IN_RICE, 13, speed * 3.0, new HouraiPattern.Motion(0, 0, speed, 0.0), priorTicks);
                        }
                        shootSound(ringOrigin, 0.35f);
                    }
                    // A batch frame only re-aims and plays the sound. The arrows themselves come
                    // from arrowAt frames.
                    if (HouraiPattern.arrowBatchAt(age)) {
                        net.minecraft.class_243 origin = caster.getEyePosition();
                        arrowDirection = target == null ? DanmakuEntity.fromAngle(caster.facingAngle()) : directionTo(origin, new net.minecraft.class_243(target.x(), origin.field_1351, target.z()));
                        shootSound(origin, 0.4f);
                    }
                    if (HouraiPattern.arrowAt(age)) {
                        double speed = 0.1156;
                        spawn(caster.getEyePosition(), arrowDirection, DanmakuType.IN_ARROW, 2, speed * 3.0, new HouraiPattern.Motion(0, 0, speed, 0.0), priorTicks);
                    }
                    // Plays every 160 frames from path 0's position, which advance has already
                    // moved this frame.
                    if (age % 160 == 0) {
                        shootSound(field(paths[0].x, paths[0].y), 0.25f);
                    }
                }
                // Incremented on every subframe, including the opening frames where nothing is
                // spawned.
                frame++;
            }

            for (int i = 0; i < markers.length; i++) {
                if (markers[i] != null && !markers[i].method_31481()) {
                    markers[i].finishControlledTick();
                }
            }
            // When the duration is reached, finish runs and no further tick is scheduled.
            // Otherwise the same Cast runs again one tick later.
            if (frame >= HouraiPattern.DURATION) {
                finish();
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        private HouraiPattern.Target nearestOther() {
            net.minecraft.class_1657 player = caster.nearestPlayer();
            return player == null ? null : new HouraiPattern.Target(player.method_5667(), player.method_23317(), player.method_23318(), player.method_23321(), true);
        }

        /**
         * Returns a horizontal direction and ignores height. When the two points almost coincide
         * horizontally (dx² + dz² below 1e-8), it falls back to the caster's current facing
         * instead of passing on a near-zero vector.
         */
        private net.minecraft.class_243 directionTo(net.minecraft.class_243 origin, net.minecraft.class_243 target) {
            double dx = target.field_1352 - origin.field_1352;
            double dz = target.field_1350 - origin.field_1350;
            return dx * dx + dz * dz < 1.0e-8 ? DanmakuEntity.fromAngle(caster.facingAngle()) : DanmakuEntity.flatten(new net.minecraft.class_243(dx, 0.0, dz));
        }

        // Maps playfield coordinates onto the horizontal plane around the cast anchor.
        private net.minecraft.class_243 field(double x, double y) {
            // The x offset from 192 runs along side and the y offset from 128 runs along forward,
            // both scaled by PX. For example, (192, 128) maps to the anchor itself, and path 0's
            // start (0, 448) maps to anchor − 192·PX·side + 320·PX·forward.
            return anchor.method_1019(side.method_1021((x - 192.0) * HouraiPattern.PX)).method_1019(forward.method_1021((y - 128.0) * HouraiPattern.PX));
        }

        /**
         * Adds the bullet to the level and records it in owned, so finish or cleanup can reach it
         * later.
         */
        private DanmakuEntity spawn(net.minecraft.class_243 origin, net.minecraft.class_243 direction, DanmakuType type, int color, double speed, HouraiPattern.Motion motion, int priorTicks) {
            DanmakuEntity bullet = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(origin, direction, speed, type, color, 1.0f, caster).setNoSlowdown(true).setOriginalFrameMotion(motion, priorTicks);
            level.method_8649(bullet);
            owned.add(bullet);
            return bullet;
        }

        private void shootSound(net.minecraft.class_243 position, float volume) {
            ModSounds.play(level, position.field_1352, position.field_1351, position.field_1350, ModSounds.DANMAKU_SHOOT, net.minecraft.class_3419.field_15248, volume, 1.0f);
        }

        /**
         * On the normal end, bullets are handed finishSpell and left in the world, while the
         * markers are removed.
         */
        private void finish() {
            caster.finish();
            owned.forEach(DanmakuEntity::finishSpell);
            owned.clear();
            for (FamiliarEntity marker : markers) {
                if (marker != null && !marker.method_31481()) {
                    marker.method_31472();
                }
            }
        }

        private void cleanup() {
            caster.finish();
            for (DanmakuEntity bullet : owned) {
                if (!bullet.method_31481()) {
                    bullet.method_31472();
                }
            }
            for (FamiliarEntity marker : markers) {
                if (marker != null && !marker.method_31481()) {
                    marker.method_31472();
                }
            }
            owned.clear();
        }
    }
}
