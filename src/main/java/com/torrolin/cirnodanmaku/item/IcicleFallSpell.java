/*
 * Drives an IcicleFallPattern, which keeps its own frame counter. It re-runs one game tick later
 * until that counter reaches DURATION or the caster stops being active. In each of up to three
 * frames per tick, it gives the pattern the nearest player's depth along the forward axis and an
 * aim angle, both in pattern space. It then turns the returned playfield bullets into world
 * entities. Pattern angles are measured from rotation, which is added back when the bullets are
 * placed. Bullets are tracked so they can be handed off at the end or removed on an early stop.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.IcicleFallPattern;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.NativeBulletMotion;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

final class IcicleFallSpell {
    private IcicleFallSpell() {
    }

    static void cast(net.minecraft.class_1937 level, SpellSource caster) {
        new Cast(level, caster).tick();
    }

    private static final class Cast {
        private final net.minecraft.class_1937 level;
        private final SpellSource caster;
        private final IcicleFallPattern pattern = new IcicleFallPattern();
        private final net.minecraft.class_243 anchor;
        private final net.minecraft.class_243 side;
        private final net.minecraft.class_243 forward;
        /**
         * Rotation is the facing minus a quarter turn, so side points along rotation and forward
         * along the original facing.
         */
        private final double rotation;
        private final List<DanmakuEntity> owned = new ArrayList<>();

        Cast(net.minecraft.class_1937 level, SpellSource caster) {
            this.level = level;
            this.caster = caster;
            this.anchor = caster.getEyePosition();
            this.rotation = caster.facingAngle() - Math.PI / 2.0;
            this.side = DanmakuEntity.fromAngle(rotation);
            this.forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        void tick() {
            // On an early stop, every tracked bullet is removed at once rather than handed off.
            if (!caster.isActive() || caster.level() != level) {
                caster.finish();
                owned.forEach(net.minecraft.class_1297::method_31472);
                owned.clear();
                return;
            }
            owned.removeIf(net.minecraft.class_1297::method_31481);

            // Three pattern frames run per game tick.
            for (int subframe = 0; subframe < 3 && pattern.frame < IcicleFallPattern.DURATION; subframe++) {
                net.minecraft.class_1657 target = nearestOther();
                // These are the fallbacks with no player: playerY 400, and the current facing
                // expressed relative to rotation, which is π/2 if the caster has not turned.
                double playerY = 400.0;
                double angle = caster.facingAngle() - rotation;
                if (target != null) {
                    net.minecraft.class_243 relative = target.method_73189().method_1020(anchor);
                    // Projects the target onto forward and converts that to playfield units around
                    // y = 96, matching field's y origin. A target standing level with the anchor
                    // gives playerY = 96.
                    playerY = 96.0 + relative.method_1026(forward) / IcicleFallPattern.PX;
                    // Aims from the playfield point (192, 84), the same point the shot sound plays
                    // from.
                    net.minecraft.class_243 toTarget = target.method_73189().method_1020(field(192.0, 84.0));
                    // A near-zero offset keeps the fallback angle instead of calling atan2 on an
                    // almost empty vector.
                    if (toTarget.method_37268() > 1.0e-8) {
                        // The result of atan2(z, x) is a world angle, and subtracting rotation
                        // turns it back into pattern space.
                        angle = Math.atan2(toTarget.field_1350, toTarget.field_1352) - rotation;
                    }
                }
                // Each call advances pattern.frame, which is what eventually ends the outer loop.
                java.util.List<IcicleFallPattern.Bullet> bullets = pattern.step(level.field_9229::method_43058, angle, playerY);
                for (IcicleFallPattern.Bullet bullet : bullets) {
                    double direction = bullet.angle() + rotation;
                    // Shards use kind 3; every other type uses kind 8.
                    int kind = bullet.type() == DanmakuType.EOSD_SHARD ? 3 : 8;
                    NativeBulletMotion motion = new NativeBulletMotion(kind, direction, bullet.speed(), 60, 0, bullet.turn(), bullet.hue(), bullet.turnSpeed());
                    // Subframes 0, 1 and 2 pass 3, 2 and 1 prior ticks. The initial speed is the
                    // per-frame speed in world units times three frames.
                    DanmakuEntity danmaku = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(field(bullet.x(), bullet.y()), DanmakuEntity.fromAngle(direction), bullet.speed() * IcicleFallPattern.PX * 3.0, bullet.type(), bullet.hue(), 1.0f, caster).setNoSlowdown(true).setNativeMotion(motion, 3 - subframe);
                    // A bullet that setup has already flagged through method_31481 is neither
                    // added to the level nor tracked.
                    if (!danmaku.method_31481()) {
                        level.method_8649(danmaku);
                        owned.add(danmaku);
                    }
                }
                // At most one sound per frame, and only on frames that produced bullets.
                if (!bullets.isEmpty()) {
                    net.minecraft.class_243 position = field(192.0, 84.0);
                    ModSounds.play(level, position.field_1352, position.field_1351, position.field_1350, ModSounds.CIRNO_SHOOT, net.minecraft.class_3419.field_15248, 0.35f, 1.0f);
                }
            }
            // On a normal end, bullets receive finishSpell and remain in the world.
            if (pattern.frame >= IcicleFallPattern.DURATION) {
                caster.finish();
                owned.forEach(DanmakuEntity::finishSpell);
                owned.clear();
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        net.minecraft.class_1657 nearestOther() {
            return caster.nearestPlayer();
        }

        // Maps playfield coordinates onto the horizontal plane around the cast anchor.
        private net.minecraft.class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - 192.0) * IcicleFallPattern.PX)).method_1019(forward.method_1021((y - 96.0) * IcicleFallPattern.PX));
        }
    }
}
