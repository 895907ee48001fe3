/*
 * Runs the clock-corpse spell card as a cast that reschedules itself each tick. cast builds a Cast
 * anchored at the caster's eye and runs its first tick, and each tick queues the next one through
 * DanmakuScheduler until the pattern reports done or the source stops being active. Cast is the
 * Scene that ClockCorpsePattern calls back into while it steps: it maps pattern coordinates to
 * world positions, spawns bullets and familiar effects, plays sounds and toggles a time stop. The
 * bullets and effects lists are shared between those callbacks and tick. tick runs up to three
 * pattern steps per game tick and wraps them in begin and finish calls on every tracked entity.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.ClockCorpsePattern;
import com.torrolin.cirnodanmaku.entity.ClockTimeStopState;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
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

final class ClockCorpseSpell {
    static void cast(class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    /**
     * Holds the state of one cast. rotation, side and forward are fixed at construction, so the
     * pattern keeps the facing the caster had when casting.
     */
    private static final class Cast implements ClockCorpsePattern.Scene {
        final class_1937 level;
        final SpellSource source;
        final ClockCorpsePattern pattern = new ClockCorpsePattern();
        final class_243 anchor;
        final class_243 side;
        final class_243 forward;
        final double rotation;
        final List<DanmakuEntity> bullets = new ArrayList<>();
        final List<Effect> effects = new ArrayList<>();
        /**
         * selected and frozenTarget are set together by stop(true) and cleared together by
         * stop(false).
         */
        class_1657 selected;
        ClockCorpsePattern.Point frozenTarget;

        Cast(class_1937 level, SpellSource source) {
            this.level = level;
            this.source = source;
            anchor = source.getEyePosition();
            // forward is built from rotation plus a quarter turn, which equals the caster's facing
            // angle; side lies a quarter turn behind it.
            rotation = source.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        /**
         * Maps a pattern point to the world. The x offset from 192 runs along side and the y
         * offset from 112 runs along forward, both scaled by PX, so (192, 112) gives zero offset
         * from anchor.
         */
        class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - 192.0) * ClockCorpsePattern.PX)).method_1019(forward.method_1021((y - 112.0) * ClockCorpsePattern.PX));
        }

        /**
         * Reverses field: the player's offset from anchor is measured against side and forward,
         * divided by PX, and the 192/112 centre is added back. With no player it falls back to
         * (192, 384), which is 272 pattern units ahead of the centre.
         */
        ClockCorpsePattern.Point point(class_1657 player) {
            if (player == null) {
                return new ClockCorpsePattern.Point(192.0, 384.0);
            }
            class_243 delta = player.method_73189().method_1020(anchor);
            return new ClockCorpsePattern.Point(192.0 + delta.method_1026(side) / ClockCorpsePattern.PX, 112.0 + delta.method_1026(forward) / ClockCorpsePattern.PX);
        }

        @Override
        public ClockCorpsePattern.Point target() {
            // While time is stopped, the pattern aims at the point captured when the stop began;
            // otherwise it tracks the nearest player on every call.
            return pattern.stopped && frozenTarget != null ? frozenTarget : point(source.nearestPlayer());
        }

        @Override
        public void stop(boolean stopped) {
            // Any hold this cast already has is released before a new one is taken, so each change
            // of stop state starts from a released state.
            ClockTimeStopState.release(this);
            if (stopped) {
                selected = source.nearestPlayer();
                frozenTarget = point(selected);
                ClockTimeStopState.acquire(this, selected);
            } else {
                selected = null;
                frozenTarget = null;
            }
            // Every bullet already spawned is paused or resumed with the stop; emit applies the
            // same flag to new bullets.
            bullets.forEach(bullet -> bullet.setClockPaused(stopped));
        }

        @Override
        public void emit(ClockCorpsePattern.Bullet bullet) {
            // Pattern angles are relative to the field, so rotation is added to get the world
            // heading. Speed is scaled by PX and by 3 to match the three pattern steps tick runs
            // per game tick.
            double angle = bullet.angle() + rotation;
            DanmakuEntity entity = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(field(bullet.x(), bullet.y()),
                    DanmakuEntity.fromAngle(angle), bullet.speed() * ClockCorpsePattern.PX * 3.0,
                    bullet.dagger() ? DanmakuType.EOSD_DAGGER : DanmakuType.EOSD_RICE,
                    bullet.dagger() ? 3 : 6, 1.0F, source).setNoSlowdown(true).setLifetime(1400)
                    .setCirnoMotion(CirnoBulletMotion.clockCorpse(bullet.dagger(), angle, bullet.speed()));
            // A bullet fired during a stop starts paused, like the others.
            entity.setClockPaused(pattern.stopped);
            level.method_8649(entity);
            bullets.add(entity);
        }

        @Override
        public void declare() {
            soundEvent(ModSounds.RED_MAGIC_CAST);
        }

        @Override
        public void sound(int frame) {
            // Only frames 5 and 7 have a sound. Any other frame throws, and tick's catch then
            // cleans up and rethrows.
            class_3414 event = switch (frame) {
                case 5 -> ModSounds.STAGE6_POWER;
                case 7 -> ModSounds.MERCURY_SHOOT;
                default -> throw new IllegalArgumentException("sound " + frame);
            };
            soundEvent(event);
        }

        void soundEvent(class_3414 event) {
            // Sounds play at the boss's current pattern position mapped into the world, not at the
            // caster.
            class_243 point = field(pattern.bossX, pattern.bossY);
            ModSounds.play(level, point.field_1352, point.field_1351, point.field_1350, event, class_3419.field_15248, 0.35F, 1.0F);
        }

        @Override
        public void effect(int kind, int count) {
            // Kind 17 uses a random angle and starts 256 pattern units from the boss along it.
            // Every other kind uses angle 0, which gives dx = 1 and dy = 0.
            for (int i = 0; i < count; i++) {
                FamiliarEntity actor = new FamiliarEntity(ModEntities.FAMILIAR, level)
                        .setupControlled(field(pattern.bossX, pattern.bossY), 100);
                double angle = kind == 17
                        ? level.field_9229.method_43058() * 6.2831854820251465 - 3.1415927410125732 : 0.0;
                if (kind == 17) {
                    class_243 start = field(pattern.bossX + Math.cos(angle) * 256.0,
                            pattern.bossY + Math.sin(angle) * 256.0);
                    actor.method_5814(start.field_1352, start.field_1351, start.field_1350);
                }
                actor.beginControlledTick();
                // Kind 12 starts a flash counter at 0 with a charge of -3; all other kinds start
                // charging from 0.
                if (kind == 12) {
                    actor.setCirnoFlash(0);
                    actor.setScarletCharge(-3);
                } else {
                    actor.setScarletCharge(0);
                }
                level.method_8649(actor);
                effects.add(new Effect(actor, pattern.frame, pattern.bossX, pattern.bossY,
                        Math.cos(angle), Math.sin(angle), kind));
            }
        }

        void tick() {
            if (!source.isActive() || source.level() != level) {
                cleanup();
                return;
            }
            try {
                // Removed entities are dropped first, so only live ones receive the begin calls.
                bullets.removeIf(class_1297::method_31481);
                bullets.forEach(DanmakuEntity::beginCirnoTick);
                effects.forEach(effect -> effect.actor().beginControlledTick());
                for (int sub = 0; sub < 3 && !pattern.done; sub++) {
                    pattern.step(level.field_9229::method_43058, this);
                    // Once a step finishes the pattern, bullets are not advanced again and effects
                    // are not aged.
                    if (pattern.done) {
                        break;
                    }
                    // During a time stop, bullets stay frozen while the pattern and the effects
                    // keep running.
                    if (!pattern.stopped) {
                        bullets.forEach(bullet -> {
                            if (!bullet.method_31481()) {
                                bullet.advanceCirnoFrame();
                            }
                        });
                    }
                    effects.removeIf(effect -> {
                        // Age counts pattern frames since the effect was recorded. Kind 17 lasts
                        // 60 frames and every other kind 39; after that the actor gets
                        // method_31472 and the effect is dropped.
                        int age = pattern.frame - 1 - effect.born();
                        if (age >= (effect.kind() == 17 ? 60 : 39)) {
                            effect.actor().method_31472();
                            return true;
                        }
                        if (effect.kind() == 12) {
                            effect.actor().setCirnoFlash(age);
                        } else {
                            // Non-flash effects slide from 256 pattern units out toward the
                            // recorded boss point. For example, age 30 gives 256 − 30·256/60 =
                            // 128, so kind 17 reaches distance 0 only when it expires.
                            double distance = 256.0 - age * 256.0 / 60.0;
                            class_243 position = field(effect.x() + effect.dx() * distance, effect.y() + effect.dy() * distance);
                            effect.actor().method_5814(position.field_1352, position.field_1351, position.field_1350);
                            effect.actor().setScarletCharge(age);
                        }
                        return false;
                    });
                    bullets.removeIf(class_1297::method_31481);
                }
                bullets.forEach(DanmakuEntity::finishCirnoTick);
                effects.forEach(effect -> effect.actor().finishControlledTick());
                // On normal completion, bullets get finishSpell instead of the method_31472 that
                // cleanup uses, and effect actors are removed; otherwise the next tick is queued.
                if (pattern.done) {
                    ClockTimeStopState.release(this);
                    source.finish();
                    bullets.forEach(DanmakuEntity::finishSpell);
                    bullets.clear();
                    effects.forEach(effect -> effect.actor().method_31472());
                    effects.clear();
                } else {
                    DanmakuScheduler.schedule(1, this::tick);
                }
            } catch (RuntimeException | Error error) {
                cleanup();
                throw error;
            }
        }

        /**
         * born is the pattern frame at spawn, x and y are the boss position at that moment, and
         * dx, dy give the unit direction of travel.
         */
        record Effect(FamiliarEntity actor, int born, double x, double y, double dx, double dy, int kind) {
        }

        /**
         * Abort path, used when the source is inactive, in another level, or a step throws. It
         * releases the hold, finishes the source and calls method_31472 on every bullet and effect
         * actor.
         */
        void cleanup() {
            ClockTimeStopState.release(this);
            source.finish();
            bullets.forEach(class_1297::method_31472);
            bullets.clear();
            effects.forEach(effect -> effect.actor().method_31472());
            effects.clear();
        }
    }
}
