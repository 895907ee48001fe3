/*
 * Plays a seeded MountainOfFaithPattern in front of the source and turns each Bullet the pattern
 * emits into a DanmakuEntity on a plane that is fixed when the spell is cast. cast builds a Cast
 * and runs its first tick, and each later tick is queued one tick ahead through DanmakuScheduler.
 * Cast is the pattern's Scene, so while a step runs, the pattern calls back emit, declare and
 * shoot. Owned bullets are advanced only after steps that leave the pattern unfinished. When the
 * pattern is done, or the source goes inactive or changes level, the source is finished and every
 * owned bullet gets finishSpell.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.MountainOfFaithPattern;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/** Runs up to three pattern frames per server tick, advancing the owned bullets after each frame. */
final class MountainOfFaithSpell {
    /**
     * Only the first tick runs here; the Cast then lives on through the tick callback it hands to
     * the scheduler.
     */
    static void cast(class_1937 level, SpellSource source) { new Cast(level, source).tick(); }

    private static final class Cast implements MountainOfFaithPattern.Scene {
        final class_1937 level; final SpellSource source; final MountainOfFaithPattern pattern;
        /**
         * Set once in the constructor, so moving the source later does not move the plane that
         * field maps onto.
         */
        final class_243 anchor, side, forward; final double rotation;
        final ArrayList<DanmakuEntity> bullets = new ArrayList<>();

        Cast(class_1937 level, SpellSource source) {
            this.level = level; this.source = source;
            // The seed is a random int in [0, 0x10000) drawn from the level's random, so each cast
            // can get a different layout.
            pattern = new MountainOfFaithPattern(level.field_9229.method_43048(0x10000));
            // Subtracting a quarter turn makes forward, built from rotation plus π/2, equal
            // fromAngle(facingAngle()), and leaves side a quarter turn behind it.
            anchor = source.getEyePosition(); rotation = source.facingAngle() - Math.PI / 2;
            side = DanmakuEntity.fromAngle(rotation);
            forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2);
        }

        /**
         * Pattern x is scaled by PX along side, and y minus 160 along forward. The point (0, 160)
         * lands on the anchor, and (0, 170) lands 10·PX ahead of it.
         */
        class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021(x * MountainOfFaithPattern.PX))
                    .method_1019(forward.method_1021((y - 160) * MountainOfFaithPattern.PX));
        }

        @Override public void emit(MountainOfFaithPattern.Bullet b) {
            double angle = b.angle() + rotation;
            // The start point is pulled back along the bullet's own pattern angle by 0.004 pattern
            // units; at angle 0 only x shrinks by 0.004.
            class_243 pos = field(b.x() - Math.cos(b.angle()) * 1e-3F * 4, b.y() - Math.sin(b.angle()) * 1e-3F * 4);
            DanmakuEntity e = new DanmakuEntity(ModEntities.DANMAKU, level)
                    .setupFrom(pos, DanmakuEntity.fromAngle(angle), 0.00017340000823605804,
                            DanmakuType.MOF_AMULET, b.hue(), 1f, source)
                    .setNoSlowdown(true).setLifetime(1600).setCirnoMotion(
                            CirnoBulletMotion.mountain(angle, b.delay(), b.acceleration()));
            level.method_8649(e);
            // Kept so that tick can drive the bullet's frames and cleanup can finish it.
            bullets.add(e);
        }

        /**
         * Sounds play at the fixed anchor, not at wherever the source is now.
         */
        void sound(class_3414 event, float volume) { ModSounds.play(level, anchor.field_1352, anchor.field_1351,
                anchor.field_1350, event, class_3419.field_15248, volume, 1f); }
        @Override public void declare() { sound(ModSounds.MOUNTAIN_CAST, .6f); }
        @Override public void shoot() { sound(ModSounds.MOUNTAIN_SHOOT, .22f); }

        void tick() {
            if (!source.isActive() || source.level() != level) { cleanup(); return; }
            // Any exception or error in the frame work runs cleanup before it is rethrown, so the
            // source is still finished.
            try {
                // Dropping removed bullets first keeps beginCirnoTick off them. A bullet removed
                // during a frame is skipped by the check inside the loop.
                bullets.removeIf(class_1297::method_31481);
                bullets.forEach(DanmakuEntity::beginCirnoTick);
                // A step can emit new bullets into the list, and those are advanced by the later
                // frames of the same tick. Bullets emitted on the step that finishes the pattern
                // are never advanced.
                for (int i = 0; i < 3 && !pattern.done; i++) { pattern.step(this);
                    if (!pattern.done) bullets.forEach(e -> { if (!e.method_31481()) e.advanceCirnoFrame(); }); }
                bullets.forEach(DanmakuEntity::finishCirnoTick);
                // Not rescheduling here ends the tick chain.
                if (pattern.done) { source.finish(); bullets.forEach(DanmakuEntity::finishSpell); bullets.clear(); }
                else DanmakuScheduler.schedule(1, this::tick);
            } catch (RuntimeException | Error error) { cleanup(); throw error; }
        }

        /**
         * Shared by the inactive-source exit and the failure path. It matches the normal finish.
         */
        void cleanup() { source.finish(); bullets.forEach(DanmakuEntity::finishSpell); bullets.clear(); }
    }
}
