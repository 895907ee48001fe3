/*
 * Runs a stage-six danmaku pattern as a task that schedules itself again each tick. cast builds a
 * Cast and runs its first tick, and each tick books the next one through DanmakuScheduler until
 * the pattern frame reaches its duration. Cast is the pattern's Scene: StageSixPattern.step calls
 * back into emit, sampleTrails, releaseTrails, declare and sound. Cast maps the pattern's 2D
 * coordinates onto a plane in front of the caster, fixed when the cast starts. It tracks its
 * spawned bullets, the bubbles whose trails have stopped, and short-lived flash familiars. finish
 * hands the bullets to finishSpell, while cleanup discards them.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.StageSixPattern;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.DoubleSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

final class StageSixSpell {
    static void cast(class_1937 level, SpellSource caster, boolean red) {
        new Cast(level, caster, red).tick();
    }

    private static final class Cast implements StageSixPattern.Scene {
        final class_1937 level;
        final SpellSource caster;
        final StageSixPattern pattern;
        /**
         * anchor, side, forward and rotation are fixed at construction, so the pattern stays where
         * it started even if the caster turns or moves.
         */
        final class_243 anchor;
        final class_243 side;
        final class_243 forward;
        final double rotation;
        final List<DanmakuEntity> owned = new ArrayList<>();
        final Set<DanmakuEntity> stoppedTrails = new HashSet<>();
        record Flash(FamiliarEntity entity, int born) {
        }

        final List<Flash> flashes = new ArrayList<>();

        Cast(class_1937 level, SpellSource caster, boolean red) {
            this.level = level;
            this.caster = caster;
            pattern = new StageSixPattern(red);
            anchor = caster.getEyePosition();
            // The facing angle is shifted by a quarter turn so that forward ends up along the
            // caster's own facing, and side lies at right angles to it.
            rotation = caster.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        void tick() {
            // The level is fixed when the cast starts. If the caster stops or changes level, the
            // cast removes its bullets and flashes and ends without rescheduling.
            if (!caster.isActive() || caster.level() != level) {
                cleanup();
                return;
            }

            owned.removeIf(class_1297::method_31481);
            owned.forEach(DanmakuEntity::beginCirnoTick);
            stoppedTrails.removeIf(class_1297::method_31481);
            // Up to three pattern frames run per game tick, stopping early once frame reaches
            // duration. Each frame advances every live owned bullet once.
            for (int sub = 0; sub < 3 && pattern.frame < pattern.duration; sub++) {
                pattern.step(level.field_9229::method_43058, this);
                for (var e : owned) {
                    if (!e.method_31481()) {
                        e.advanceCirnoFrame();
                        // In red mode, every live bubble is checked each frame, so crossing the
                        // forward limit is recorded even on frames where sampleTrails is not
                        // called.
                        if (pattern.red && e.variant() == DanmakuType.EOSD_BUBBLE) {
                            trailStopped(e);
                        }
                    }
                }
                flashes.removeIf(f -> {
                    // Age counts from the frame after the flash was spawned. For example, born at
                    // frame 10, the flash gets ages up to 38 and is discarded when frame reaches
                    // 50, which gives age 39.
                    int age = pattern.frame - 1 - f.born();
                    if (age >= 39) {
                        f.entity().method_31472();
                        return true;
                    }
                    f.entity().setCirnoFlash(age);
                    return false;
                });
                // Drops bullets removed during this frame, so the next frame does not advance
                // them.
                owned.removeIf(class_1297::method_31481);
            }
            // Paired with the beginCirnoTick call at the top of this tick; each bullet sees
            // exactly one begin/finish pair per game tick.
            owned.forEach(DanmakuEntity::finishCirnoTick);
            if (pattern.frame >= pattern.duration) {
                finish();
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        @Override
        public int capacity() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void emit(StageSixPattern.Bullet b) {
            if (capacity() <= 0) return;
            // Pattern angles are turned by rotation into world directions. The speed is scaled by
            // PX×3 because three pattern frames pass per tick. The lifetime covers the whole run:
            // a duration of 300 frames gives 300/3+2 = 102 ticks. Kind 6 becomes a bubble, and
            // every other kind becomes a medium bullet.
            double angle = b.angle() + rotation;
            var e = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(
                    field(b.x(), b.y()), DanmakuEntity.fromAngle(angle), b.speed() * StageSixPattern.PX * 3.0,
                    b.kind() == 6 ? DanmakuType.EOSD_BUBBLE : DanmakuType.EOSD_MEDIUM,
                    b.hue(), 1, caster
            ).setNoSlowdown(true).setLifetime(pattern.duration / 3 + 2).setCirnoMotion(CirnoBulletMotion.stageSix(
                    b.kind(), angle, b.speed()));
            // Bouncing bullets rebound off one block and pass through the facing plane.
            if (b.bounce()) e.setBounceBlocks(1).setPassThroughFacing(true);
            level.method_8649(e);
            owned.add(e);
        }

        @Override
        public int sampleTrails(DoubleSupplier random) {
            int changed = 0;
            // Iterates over a copy because emit adds each new trail bullet to owned while the loop
            // runs.
            for (var e : List.copyOf(owned)) {
                if (e.method_31481() || e.variant() != DanmakuType.EOSD_BUBBLE
                        || trailStopped(e)) continue;
                // A uniform angle in [−π, π).
                double angle = random.getAsDouble() * 6.2831854820251465 - 3.1415927410125732;
                class_243 d = e.method_73189().method_1020(anchor);
                // Converts the bubble's world offset back into pattern coordinates, reversing
                // field, so the trail bullet spawns where the bubble currently is.
                emit(new StageSixPattern.Bullet(192.0 + d.method_1026(side) / StageSixPattern.PX,
                                120.0 + d.method_1026(forward) / StageSixPattern.PX, angle, 0, 7, 1, false));
                changed++;
            }
            return changed;
        }

        boolean trailStopped(DanmakuEntity e) {
            if (stoppedTrails.contains(e)) return true;
            // Once a bubble is more than about 20 blocks ahead along forward, it is remembered as
            // stopped. It stays stopped until it is removed or the cast ends.
            if (e.method_73189().method_1020(anchor).method_1026(forward) >= 20.011199989999998) {
                stoppedTrails.add(e);
                return true;
            }
            return false;
        }

        @Override
        public void releaseTrails(double direction) {
            flash();
            class_243 boss = field(pattern.bossX, pattern.bossY);
            for (var e : owned) {
                if (e.method_31481() || !e.waitingStageSixTrail()) continue;
                // Distance from the boss is measured in pattern units, and tiny distances are
                // snapped to zero. Each unit adds π/256 radians, so a trail 64 units away is
                // released turned by an extra π/4.
                double distance = e.method_73189().method_1020(boss).method_37267() / StageSixPattern.PX;
                if (distance * distance <= 0.1) distance = 0;
                e.releaseStageSixTrail(direction + distance * Math.PI / 256.0 + rotation);
            }
        }

        @Override
        public void declare() {
            soundEvent(pattern.red
                    ? ModSounds.RED_MAGIC_CAST : ModSounds.ETERNAL_MEEK_CAST);
        }

        @Override
        public void sound(int id) {
            // Only ids 0, 5 and 7 are known; any other id throws, and nothing in tick catches the
            // exception.
            var sound = switch (id) {
                case 0 -> ModSounds.STAGE6_PLAYER_SHOOT;
                case 5 -> ModSounds.STAGE6_POWER;
                case 7 -> ModSounds.MERCURY_SHOOT;
                default -> throw new IllegalArgumentException("sound " + id);
            };
            soundEvent(sound);
        }

        void soundEvent(class_3414 event) {
            var p = field(pattern.bossX, pattern.bossY);
            // Sounds play from the boss's mapped world position rather than the caster's.
            ModSounds.play(level, p.field_1352, p.field_1351, p.field_1350, event, class_3419.field_15248, 0.35F, 1);
        }

        void flash() {
            // Each release spawns a flash at the boss position and records the birth frame, which
            // tick uses to age it out.
            var e = new FamiliarEntity(ModEntities.FAMILIAR, level).setupControlled(
                    field(pattern.bossX, pattern.bossY), 15
            );
            e.setCirnoFlash(0);
            level.method_8649(e);
            flashes.add(new Flash(e, pattern.frame));
        }

        // Maps pattern coordinates (centred on 192, 120) onto the world plane in front of the caster.
        class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - 192.0) * StageSixPattern.PX))
                    .method_1019(forward.method_1021((y - 120.0) * StageSixPattern.PX));
        }

        /**
         * Used when the pattern completes normally: the bullets are handed to finishSpell and stay
         * in the world, while the flashes are discarded.
         */
        void finish() {
            caster.finish();
            stoppedTrails.clear();
            owned.forEach(DanmakuEntity::finishSpell);
            owned.clear();
            flashes.forEach(f -> f.entity().method_31472());
            flashes.clear();
        }

        /**
         * Used when the caster goes inactive: unlike finish, every bullet that is still live is
         * discarded.
         */
        void cleanup() {
            stoppedTrails.clear();
            caster.finish();
            owned.forEach(e -> {
                if (!e.method_31481()) e.method_31472();
            });
            owned.clear();
            flashes.forEach(f -> f.entity().method_31472());
            flashes.clear();
        }
    }
}
