/*
 * Runs a ScarletPattern that calls back into Cast through the Scene methods to aim, emit bullets,
 * play sounds and start effect actors. The Cast fixes an anchor and a rotated basis from the
 * caster's eye and facing. Its tick advances up to three pattern frames per game tick and
 * reschedules itself with DanmakuScheduler. Bullets and actors created by the callbacks are stored
 * so tick can step them each frame and bracket them with begin and finish calls. They are ended
 * when the pattern reaches DURATION or the caster stops being active or leaves the level.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.ScarletPattern;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * "Scarlet Shoot" spell. Runs a {@link ScarletPattern} three frames per tick,
 * mapping its field onto the caster's horizontal plane at 0.0578 blocks per
 * pixel, and spawns bullets and effect actors as the pattern requests them.
 */
final class ScarletShootSpell {
    static void cast(class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    private static final class Cast implements ScarletPattern.Scene {
        final class_1937 level;
        final SpellSource source;
        final ScarletPattern pattern = new ScarletPattern();
        final class_243 anchor, side, forward;
        /**
         * rotation turns pattern angles into world angles. side is fromAngle(rotation) and forward
         * is fromAngle(rotation + π/2), which is fromAngle of the cast-time facing.
         */
        final double rotation;
        final List<DanmakuEntity> bullets = new ArrayList<>();
        final List<Effect> effects = new ArrayList<>();

        Cast(class_1937 level, SpellSource source) {
            this.level = level;
            this.source = source;
            anchor = source.getEyePosition();
            rotation = source.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        /**
         * Holds a running effect actor together with the boss position and unit direction captured
         * when it was created; born is the pattern frame it started on.
         */
        record Effect(FamiliarEntity actor, int born, double x, double y, double dx, double dy,
                int kind) {}

        /**
         * x is centred at 192 along side, but y is centred at 120 along forward, at PX blocks per
         * pixel.
         */
        class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - 0.5 * 384.0) * ScarletPattern.PX))
                    .method_1019(forward.method_1021((y - 120.0) * ScarletPattern.PX));
        }

        /**
         * Returns an angle in pattern space, measured from side toward forward. With no target it
         * returns the current facing minus rotation, which is π/2 while the caster still faces its
         * cast-time direction; emit turns that back into the facing. Otherwise it is the angle to
         * the target as seen from the point (x, y).
         */
        @Override
        public double aim(double x, double y) {
            class_1657 target = source.nearestPlayer();
            if (target == null) {
                return source.facingAngle() - rotation;
            }
            class_243 delta = target.method_73189().method_1020(field(x, y));
            return Math.atan2(delta.method_1026(forward), delta.method_1026(side));
        }

        /**
         * Adds rotation to get a world angle; only sprites 9, 1 and 6 have a bullet type, and any
         * other throws. setupFrom gets pixels per frame times PX times three frames per tick,
         * while the motion gets the raw pixel speed.
         */
        @Override
        public void emit(ScarletPattern.Bullet b) {
            double worldAngle = b.angle() + rotation;
            DanmakuType type = switch (b.sprite()) {
                case 9 -> DanmakuType.EOSD_BUBBLE;
                case 1 -> DanmakuType.EOSD_RING;
                case 6 -> DanmakuType.EOSD_BIG_BALL;
                default -> throw new IllegalArgumentException("sprite " + b.sprite());
            };
            DanmakuEntity e = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(
                    field(b.x(), b.y()), DanmakuEntity.fromAngle(worldAngle),
                    b.speed() * ScarletPattern.PX * 3.0,
                    type, b.hue(), 1.0f, source).setNoSlowdown(true)
                    .setLifetime(602).setCirnoMotion(CirnoBulletMotion.scarlet(
                            b.sprite(), worldAngle, b.speed()));
            level.method_8649(e);
            // Bullets emitted during pattern.step land here and are advanced in the same sub-frame
            // by tick's advanceCirnoFrame pass.
            bullets.add(e);
        }

        @Override
        public void declare() {
            soundEvent(ModSounds.RED_MAGIC_CAST);
        }

        @Override
        public void sound(int id) {
            // Only ids 5 and 7 are mapped; any other id throws. Both play at the boss's mapped
            // position at volume 0.35.
            soundEvent(switch (id) {
                case 5 -> ModSounds.STAGE6_POWER;
                case 7 -> ModSounds.MERCURY_SHOOT;
                default -> throw new IllegalArgumentException("sound " + id);
            });
        }

        void soundEvent(class_3414 event) {
            class_243 p = field(pattern.bossX, pattern.bossY);
            ModSounds.play(level, p.field_1352, p.field_1351, p.field_1350, event, class_3419.field_15248, 0.35f, 1.0f);
        }

        /**
         * Spawns count actors at the boss. Kind 0x11 picks a random angle in about [-π, π) and
         * starts 256 pixels out along it; kind 0x0C keeps direction 0. Any other kind throws
         * before the actor is spawned.
         */
        @Override
        public void effect(int kind, int count) {
            for (int i = 0; i < count; i++) {
                FamiliarEntity actor = new FamiliarEntity(ModEntities.FAMILIAR, level)
                        .setupControlled(field(pattern.bossX, pattern.bossY), 100);
                double dir = kind == 0x11
                        ? level.field_9229.method_43058() * 6.2831854820251465 - 3.1415927410125732 : 0.0;
                if (kind == 0x11) {
                    class_243 start = field(pattern.bossX + Math.cos(dir) * 256.0,
                            pattern.bossY + Math.sin(dir) * 256.0);
                    actor.method_5814(start.field_1352, start.field_1351, start.field_1350);
                }
                actor.beginControlledTick();
                switch (kind) {
                    case 0x0C -> {
                        actor.setCirnoFlash(0);
                        actor.setScarletCharge(-2);
                    }
                    case 0x11 -> actor.setScarletCharge(0);
                    default -> throw new IllegalArgumentException("effect " + kind);
                }
                level.method_8649(actor);
                effects.add(new Effect(actor, pattern.frame, pattern.bossX, pattern.bossY,
                        Math.cos(dir), Math.sin(dir), kind));
            }
        }

        void tick() {
            if (!source.isActive() || source.level() != level) {
                cleanup();
                return;
            }
            // Removed bullets are pruned before beginCirnoTick and again after each sub-frame, so
            // a bullet removed while advancing gets no more frames and no finishCirnoTick.
            bullets.removeIf(class_1297::method_31481);
            bullets.forEach(DanmakuEntity::beginCirnoTick);
            effects.forEach(e -> e.actor().beginControlledTick());
            for (int sub = 0; sub < 3 && pattern.frame < ScarletPattern.DURATION; sub++) {
                pattern.step(level.field_9229::method_43058, this);
                bullets.forEach(e -> {
                    if (!e.method_31481()) {
                        e.advanceCirnoFrame();
                    }
                });
                effects.removeIf(e -> {
                    // age is the frames since born, minus one. A 0x11 effect ends at age 60 and a
                    // 0x0C effect at age 39; either way its actor is discarded.
                    int age = pattern.frame - 1 - e.born();
                    if (age >= (e.kind() == 0x11 ? 60 : 39)) {
                        e.actor().method_31472();
                        return true;
                    }
                    if (e.kind() == 0x0C) {
                        e.actor().setCirnoFlash(age);
                    } else {
                        // The 0x11 actor closes in linearly on the captured boss position: age 0
                        // gives r 256, age 30 gives 128, and age 59 gives about 4.3.
                        double r = 256.0 - age * 256.0 / 60.0;
                        class_243 p = field(e.x() + e.dx() * r, e.y() + e.dy() * r);
                        e.actor().method_5814(p.field_1352, p.field_1351, p.field_1350);
                        e.actor().setScarletCharge(age);
                    }
                    return false;
                });
                bullets.removeIf(class_1297::method_31481);
            }
            bullets.forEach(DanmakuEntity::finishCirnoTick);
            effects.forEach(e -> e.actor().finishControlledTick());
            // On a normal end, bullets get finishSpell and effect actors are discarded; otherwise
            // tick runs again next tick.
            if (pattern.frame >= ScarletPattern.DURATION) {
                source.finish();
                bullets.forEach(DanmakuEntity::finishSpell);
                bullets.clear();
                effects.forEach(e -> e.actor().method_31472());
                effects.clear();
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        void cleanup() {
            source.finish();
            bullets.forEach(class_1297::method_31472);
            bullets.clear();
            effects.forEach(e -> e.actor().method_31472());
            effects.clear();
        }
    }
}
