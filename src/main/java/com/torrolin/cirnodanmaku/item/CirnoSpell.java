/*
 * Runs a CirnoPattern as a spell in the world. The pattern works in 2D screen space, and Cast maps
 * its coordinates onto a plane through the caster's eye position, spanned by side and forward
 * vectors taken from the caster's facing. Each server tick advances up to three pattern frames,
 * spawning and driving danmaku and flash entities. Cast then reschedules itself through
 * DanmakuScheduler until the pattern reaches its duration. Owned bullets get begin and finish
 * calls around each tick and one advance per frame.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.CirnoPattern;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

final class CirnoSpell {
    /**
     * Runs the first tick at once; later ticks come from the scheduler.
     */
    static void cast(class_1937 level, SpellSource caster, boolean perfectFreeze) {
        new Cast(level, caster, perfectFreeze).tick();
    }

    private static final class Cast {
        /**
         * born is the pattern frame the flash belongs to, and it is used to compute the flash's
         * age.
         */
        record Flash(FamiliarEntity entity, int born) {
        }

        final class_1937 level;
        final SpellSource caster;
        final CirnoPattern pattern;
        final class_243 anchor;
        final class_243 side;
        final class_243 forward;
        /**
         * Screen x runs along side and screen y along forward, a quarter turn from side, so a
         * pattern angle plus rotation gives a world angle.
         */
        final double rotation;
        final List<DanmakuEntity> owned = new ArrayList<>();
        final List<Flash> flashes = new ArrayList<>();

        Cast(class_1937 level, SpellSource caster, boolean perfectFreeze) {
            this.level = level;
            this.caster = caster;
            pattern = new CirnoPattern(perfectFreeze);
            anchor = caster.getEyePosition();
            rotation = caster.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        void tick() {
            // If the caster ends or changes level, every live bullet is removed instead of being
            // allowed to finish.
            if (!caster.isActive() || caster.level() != level) {
                cleanup();
                return;
            }
            // Drops bullets removed since the last tick, for example by a bomb, before they
            // receive begin calls.
            owned.removeIf(class_1297::method_31481);
            owned.forEach(DanmakuEntity::beginCirnoTick);
            for (int sub = 0; sub < 3 && pattern.frame < pattern.duration; sub++) {
                var target = nearestOther();
                // Only the non-freeze variant flashes and plays a sound at the start.
                if (pattern.frame == 0 && !pattern.perfectFreeze) {
                    flash();
                    sound(anchor, ModSounds.MERCURY_SHOOT);
                }
                var event = pattern.step(level.field_9229::method_43058,
                        (x, y) -> {
                            // With no target the result is facingAngle minus rotation, which is
                            // always a quarter turn, so bullets aim straight along forward.
                            if (target == null) return caster.facingAngle() - rotation;
                            var d = target.method_73189().method_1020(anchor);
                            // Projects the target's offset onto side and forward and divides by PX
                            // to get screen coordinates around (192, 96); this is the inverse of
                            // field.
                            double screenX = 192.0D + (d.method_1026(side) / CirnoPattern.PX);
                            double screenY = 96.0D + (d.method_1026(forward) / CirnoPattern.PX);
                            return Math.atan2(screenY - y, screenX - x);
                        });
                if (event.declare()) {
                    sound(field(pattern.bossX, pattern.bossY),
                            pattern.perfectFreeze ? ModSounds.PERFECT_FREEZE_CAST : ModSounds.DIAMOND_BLIZZARD_CAST);
                }
                if (event.freeze()) {
                    flash();
                    owned.forEach(DanmakuEntity::freezeCirno);
                }
                if (event.thaw()) {
                    flash();
                    // Each bullet gets its own random world angle, spread over a full turn around
                    // rotation.
                    owned.forEach(d -> d.thawCirno(level.field_9229.method_43058() * 6.2831854 - 3.1415927 + rotation));
                }
                for (var b : event.bullets()) {
                    double angle = b.angle() + rotation;
                    // Speed is scaled by PX into world units and by three, because three pattern
                    // frames pass per tick; the lifetime is the pattern length in ticks plus two.
                    var d = new DanmakuEntity(ModEntities.DANMAKU, level)
                            .setupFrom(field(b.x(), b.y()), DanmakuEntity.fromAngle(angle),
                                    b.speed() * CirnoPattern.PX * 3.0, b.type(), b.hue(), 1.0F, caster)
                            .setNoSlowdown(true)
                            .setLifetime(pattern.duration / 3 + 2)
                            .setCirnoMotion(new CirnoBulletMotion(!pattern.perfectFreeze, angle, b.speed()));
                    level.method_8649(d);
                    owned.add(d);
                }
                if (!event.bullets().isEmpty()) {
                    sound(field(pattern.bossX, pattern.bossY), ModSounds.CIRNO_SHOOT);
                }
                // Bullets spawned on this frame advance once as well.
                owned.forEach(d -> {
                    if (!d.method_31481()) {
                        d.advanceCirnoFrame();
                    }
                });
                flashes.removeIf(flash -> {
                    // step has already incremented frame, hence the minus one. The last flash
                    // update is at age 38, and the flash is discarded at 39.
                    int age = pattern.frame - 1 - flash.born();
                    if (age >= 39) {
                        flash.entity().method_31472();
                        return true;
                    }
                    flash.entity().setCirnoFlash(age);
                    return false;
                });
                owned.removeIf(class_1297::method_31481);
            }
            owned.forEach(DanmakuEntity::finishCirnoTick);

            // 每 tick 最多推进 3 个 subframe，未结束则下一 tick 继续
            if (pattern.frame >= pattern.duration) {
                finish();
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        void sound(class_243 at, class_3414 sound) {
            ModSounds.play(level, at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248, 0.35F, 1.0F);
        }

        void flash() {
            var entity = new FamiliarEntity(ModEntities.FAMILIAR, level)
                    .setupControlled(field(pattern.bossX, pattern.bossY), 15);
            entity.setCirnoFlash(0);
            level.method_8649(entity);
            // A flash made before the first step belongs to frame 0; later flashes are made after
            // step, so frame minus one is the frame that just ran.
            flashes.add(new Flash(entity, Math.max(0, pattern.frame - 1)));
        }

        class_1657 nearestOther() {
            return caster.nearestPlayer();
        }

        /**
         * (192, 96) maps to the eye position, and each screen unit maps to PX world units along
         * side and forward.
         */
        class_243 field(double x, double y) {
            var lateral = (x - 192.0) * CirnoPattern.PX;
            var depth = (y - 96.0) * CirnoPattern.PX;
            return anchor.method_1019(side.method_1021(lateral)).method_1019(forward.method_1021(depth));
        }

        /**
         * On a normal end, live bullets are handed to finishSpell instead of being removed.
         */
        void finish() {
            caster.finish();
            owned.forEach(DanmakuEntity::finishSpell);
            owned.clear();
            flashes.forEach(f -> f.entity().method_31472());
            flashes.clear();
        }

        /**
         * On an abort, bullets that are already removed are skipped and the rest are discarded.
         */
        void cleanup() {
            caster.finish();
            owned.forEach(d -> {
                if (!d.method_31481()) {
                    d.method_31472();
                }
            });
            owned.clear();
            flashes.forEach(f -> f.entity().method_31472());
            flashes.clear();
        }
    }
}
