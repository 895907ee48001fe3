/*
 * Runs the star ritual pattern with the same three-frames-per-tick loop, each tick scheduled
 * through DanmakuScheduler. The pattern is seeded from the level's random source and drives Cast
 * through its Scene callbacks. target aims at the nearest player, converted into pattern
 * coordinates. emit spawns ring bullets on the plane in front of the source. declare and shoot
 * play sounds at the anchor. Completion, a source that goes inactive, and any exception all end in
 * cleanup.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.StarRitualPattern;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3419;

final class StarRitualSpell {
    static void cast(class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    private static final class Cast implements StarRitualPattern.Scene {
        final class_1937 level;
        final SpellSource source;
        final StarRitualPattern pattern;
        final class_243 anchor;
        final class_243 side;
        final class_243 forward;
        final double rotation;
        final ArrayList<DanmakuEntity> bullets = new ArrayList<>();

        Cast(class_1937 level, SpellSource source) {
            this.level = level;
            this.source = source;
            // The seed is drawn from 0 to 65535.
            pattern = new StarRitualPattern(level.field_9229.method_43048(65536));
            anchor = source.getEyePosition();
            rotation = source.facingAngle() - Math.PI / 2.0;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2.0);
        }

        /**
         * Here x is centred on 0 and only y on 128, unlike the stage-six mapping. target uses the
         * inverse of this mapping.
         */
        class_243 field(double x, double y) {
            return anchor
                    .method_1019(side.method_1021(x * StarRitualPattern.PX))
                    .method_1019(forward.method_1021((y - 128.0) * StarRitualPattern.PX));
        }

        @Override
        public StarRitualPattern.Point target() {
            class_1657 player = source.nearestPlayer();
            // With no eligible player, the pattern aims 256 units past the boss along y.
            if (player == null) return new StarRitualPattern.Point(pattern.bossX, pattern.bossY + 256.0F);
            class_243 relative = player.method_73189().method_1020(anchor);
            return new StarRitualPattern.Point(
                    relative.method_1026(side) / StarRitualPattern.PX,
                    128.0 + relative.method_1026(forward) / StarRitualPattern.PX
            );
        }

        @Override
        public void emit(StarRitualPattern.Bullet b) {
            double angle = b.angle() + rotation;
            // The spawn point is pulled back about 0.004 pattern units against the bullet's own
            // angle.
            class_243 at = field(
                    b.x() - Math.cos(b.angle()) * 0.001f * 4.0,
                    b.y() - Math.sin(b.angle()) * 0.001f * 4.0
            );
            // The bullet starts almost still. CirnoBulletMotion.starRitual receives the delay,
            // target speed and rotated acceleration angle, and the bullet lasts 1600 ticks.
            DanmakuEntity bullet = new DanmakuEntity(ModEntities.DANMAKU, level)
                    .setupFrom(at, DanmakuEntity.fromAngle(angle),
                            0.00017340000823605804, DanmakuType.EOSD_RING,
                            b.hue(), 1, source)
                    .setNoSlowdown(true).setLifetime(1600)
                    .setCirnoMotion(CirnoBulletMotion.starRitual(
                            angle, b.delay(), b.targetSpeed(), b.accelerationAngle() + rotation
                    ));
            level.method_8649(bullet);
            bullets.add(bullet);
        }

        @Override
        public void declare() {
            ModSounds.play(level, anchor.field_1352, anchor.field_1351, anchor.field_1350,
                    ModSounds.MOUNTAIN_CAST, class_3419.field_15248, 0.6F, 1);
        }

        @Override
        public void shoot() {
            ModSounds.play(level, anchor.field_1352, anchor.field_1351, anchor.field_1350,
                    ModSounds.MOUNTAIN_SHOOT, class_3419.field_15248, 0.22F, 1);
        }

        void tick() {
            if (!source.isActive() || source.level() != level) {
                cleanup();
                return;
            }
            try {
                bullets.removeIf(class_1297::method_31481);
                bullets.forEach(DanmakuEntity::beginCirnoTick);
                for (int sub = 0; sub < 3 && !pattern.done; sub++) {
                    pattern.step(this);
                    // Bullets are not advanced after the step that finishes the pattern.
                    if (!pattern.done) bullets.forEach(e -> {
                        if (!e.method_31481()) e.advanceCirnoFrame();
                    });
                }
                bullets.forEach(DanmakuEntity::finishCirnoTick);
                // Normal completion and an inactive source share cleanup, so bullets are always
                // handed to finishSpell rather than discarded.
                if (pattern.done) cleanup();
                else DanmakuScheduler.schedule(1, this::tick);
            } catch (RuntimeException | Error error) {
                cleanup();
                throw error;
            }
        }

        /**
         * source.finish comes first, so the emitter is freed even if finishing a bullet fails.
         */
        void cleanup() {
            source.finish();
            bullets.forEach(DanmakuEntity::finishSpell);
            bullets.clear();
        }
    }
}
