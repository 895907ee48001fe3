/*
 * Runs the demarcation spell card as a cast that reschedules itself each tick. Cast anchors the
 * pattern at the caster's eye and answers DemarcationPattern's Scene callbacks for aiming, bullet
 * emission and sounds. tick drives up to three pattern steps per game tick. The cast ends when the
 * pattern frame reaches DURATION, handing the surviving bullets over with finishSpell. It ends
 * early if the source is inactive or changes level, and then the bullets get method_31472.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.DemarcationPattern;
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

final class DemarcationSpell {
    static void cast(class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    private static final class Cast implements DemarcationPattern.Scene {
        final class_1937 level;
        final SpellSource source;
        final DemarcationPattern pattern = new DemarcationPattern();
        final class_243 anchor;
        final class_243 side;
        final class_243 forward;
        final double rotation;
        final List<DanmakuEntity> bullets = new ArrayList<>();

        /**
         * rotation, side and forward are computed once, so later turning by the caster does not
         * rotate the field.
         */
        Cast(class_1937 level, SpellSource source) {
            this.level = level;
            this.source = source;
            anchor = source.getEyePosition();
            rotation = source.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        /**
         * Same mapping as the other spell casts, but centred on (192, 96) in pattern units.
         */
        class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - 192.0) * DemarcationPattern.PX)).method_1019(forward.method_1021((y - 96.0) * DemarcationPattern.PX));
        }

        /**
         * Returns an angle relative to the field, measured from side toward forward, so that emit
         * can add rotation to get a world heading. Without a player it returns facingAngle −
         * rotation, which is always π/2, pointing straight along forward.
         */
        @Override
        public double aim(double x, double y) {
            class_1657 player = source.nearestPlayer();
            if (player == null) {
                return source.facingAngle() - rotation;
            }
            class_243 delta = player.method_73189().method_1020(field(x, y));
            return Math.atan2(delta.method_1026(forward), delta.method_1026(side));
        }

        @Override
        public void emit(DemarcationPattern.Bullet bullet) {
            // Sprite 2 selects rice bullets and any other sprite selects a ring. Speed is scaled
            // by PX and by 3 to cover the three steps per game tick, and the lifetime is fixed at
            // 502.
            double angle = bullet.angle() + rotation;
            DanmakuType type = bullet.sprite() == 2 ? DanmakuType.EOSD_RICE : DanmakuType.EOSD_RING;
            DanmakuEntity entity = new DanmakuEntity(ModEntities.DANMAKU, level)
                    .setupFrom(field(bullet.x(), bullet.y()), DanmakuEntity.fromAngle(angle),
                            bullet.speed() * DemarcationPattern.PX * 3.0, type, bullet.hue(), 1.0F, source)
                    .setNoSlowdown(true).setLifetime(502)
                    .setCirnoMotion(CirnoBulletMotion.demarcation(angle, bullet.speed(), bullet.mode(),
                            bullet.interval(), bullet.turn(), bullet.finalSpeed()));
            level.method_8649(entity);
            bullets.add(entity);
        }

        @Override
        public void declare() {
            soundEvent(ModSounds.RED_MAGIC_CAST);
        }

        @Override
        public void sound(int frame) {
            // Only frames 8 and 9 have a sound; any other frame throws.
            class_3414 event = switch (frame) {
                case 8 -> ModSounds.STAGE6_PLAYER_SHOOT;
                case 9 -> ModSounds.DANMAKU_SHOOT;
                default -> throw new IllegalArgumentException("sound " + frame);
            };
            soundEvent(event);
        }

        void soundEvent(class_3414 event) {
            class_243 point = field(pattern.bossX, pattern.bossY);
            ModSounds.play(level, point.field_1352, point.field_1351, point.field_1350, event, class_3419.field_15248, 0.35F, 1.0F);
        }

        void tick() {
            // Early exit: the source is finished and bullets get method_31472 instead of
            // finishSpell.
            if (!source.isActive() || source.level() != level) {
                source.finish();
                bullets.forEach(class_1297::method_31472);
                bullets.clear();
                return;
            }
            bullets.removeIf(class_1297::method_31481);
            bullets.forEach(DanmakuEntity::beginCirnoTick);
            // There is no pause state here, so every live bullet advances after each pattern step.
            for (int sub = 0; sub < 3 && pattern.frame < DemarcationPattern.DURATION; sub++) {
                pattern.step(level.field_9229::method_43058, this);
                bullets.forEach(bullet -> {
                    if (!bullet.method_31481()) {
                        bullet.advanceCirnoFrame();
                    }
                });
                bullets.removeIf(class_1297::method_31481);
            }
            bullets.forEach(DanmakuEntity::finishCirnoTick);
            // Surviving bullets are handed off with finishSpell once the pattern has run its full
            // duration; until then the next tick is queued.
            if (pattern.frame >= DemarcationPattern.DURATION) {
                source.finish();
                bullets.forEach(DanmakuEntity::finishSpell);
                bullets.clear();
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }
    }
}
