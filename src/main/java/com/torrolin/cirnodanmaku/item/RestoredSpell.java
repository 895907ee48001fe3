/*
 * Plays a RestoredPattern, Apollo or Mercury as the apollo flag picks, on a plane fixed at the
 * caster's eye and facing when the spell is cast. Each tick runs up to three frames. Every frame
 * computes an aim angle and target x from the nearest player, or from the caster's facing when no
 * player is found, and steps the pattern with them. Each returned Bullet becomes a DanmakuEntity
 * carrying a NativeBulletMotion and a sub-frame count, and the loop never advances it. Normal
 * completion calls finishSpell on the bullets; losing the caster discards the live ones.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.NativeBulletMotion;
import com.torrolin.cirnodanmaku.entity.RestoredPattern;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3419;

/** Drives the Mercury and Apollo patterns around the caster. */
final class RestoredSpell {
    private RestoredSpell() { }

    static void cast(class_1937 level, SpellSource caster, boolean apollo) {
        new Cast(level, caster, apollo).tick();
    }

    private static final class Cast {
        final class_1937 level; final SpellSource caster; final boolean apollo;
        final RestoredPattern pattern; final List<DanmakuEntity> owned = new ArrayList<>();
        /**
         * anchorY holds bossY as it was at construction, and field keeps using that value as the
         * plane's y origin.
         */
        final class_243 anchor, forward, side; final double anchorY;
        final Map<Integer, FamiliarEntity> chargeMarkers = new HashMap<>();
        final double rotation;

        Cast(class_1937 level, SpellSource caster, boolean apollo) {
            this.level = level; this.caster = caster; this.apollo = apollo;
            this.pattern = apollo ? new RestoredPattern.Apollo() : new RestoredPattern.Mercury();
            this.anchorY = pattern.bossY;
            this.anchor = caster.getEyePosition(); this.rotation = caster.facingAngle() - Math.PI / 2;
            this.side = DanmakuEntity.fromAngle(rotation); this.forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2);
        }

        void tick() {
            if (!caster.isActive() || caster.level() != level) { cleanup(); return; }
            // Removed bullets are dropped before new ones are added.
            owned.removeIf(class_1297::method_31481);
            // Up to three pattern frames run per server tick.
            for (int sub = 0; sub < 3 && pattern.frame < pattern.duration; sub++) {
                class_1657 target = nearestOther();
                // Without a target, tx stays at the plane centre.
                double tx = 192, aim;
                if (target == null) {
                    class_243 dir = DanmakuEntity.fromAngle(caster.facingAngle());
                    // With no player, the aim is the caster's current facing expressed in the
                    // plane's axes.
                    aim = Math.atan2(dir.method_1026(forward), dir.method_1026(side));
                } else {
                    class_243 d = target.method_73189().method_1020(anchor);
                    // The target is projected onto the plane. Dot products of 5·PX with side and 0
                    // with forward give tx = 197 and ty = anchorY. The aim then runs from the boss
                    // point to that spot.
                    tx = 192 + d.method_1026(side) / RestoredPattern.PX;
                    double ty = anchorY + d.method_1026(forward) / RestoredPattern.PX;
                    aim = Math.atan2(ty - pattern.bossY, tx - pattern.bossX);
                }
                List<RestoredPattern.Bullet> bullets = pattern.step(level.field_9229::method_43058, aim, tx);
                for (RestoredPattern.Bullet b : bullets) {
                    // The pattern angle is turned into world space by adding rotation.
                    double angle = rotation + b.angle(); class_243 dir = DanmakuEntity.fromAngle(angle);
                    // The motion kind is 1 for Apollo and 2 for Mercury.
                    NativeBulletMotion motion = new NativeBulletMotion(apollo ? 1 : 2, angle, b.speed(),
                            b.waitBefore(), b.waitAfter(), b.turn(), b.afterHue());
                    // Lifetime is the pattern length in ticks plus 2. Sub-step 0 passes 3 and the
                    // last sub-step passes 1.
                    DanmakuEntity entity = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(field(b.x(), b.y()),
                            dir, (b.speed() * RestoredPattern.PX) * 3, b.type(), b.hue(), 1f, caster).setNoSlowdown(true)
                            .setLifetime(pattern.duration / 3 + 2).setNativeMotion(motion, 3 - sub);
                    // An entity already removed during setup is not spawned, but it is still
                    // listed. The next tick's removeIf drops it.
                    if (!entity.method_31481()) level.method_8649(entity);
                    owned.add(entity);
                }
                // At most one shoot sound per frame, played at the boss point.
                if (!bullets.isEmpty()) { class_243 p = field(pattern.bossX, pattern.bossY);
                    ModSounds.play(level, p.field_1352, p.field_1351, p.field_1350, apollo ? ModSounds.APOLLO_SHOOT : ModSounds.MERCURY_SHOOT,
                            class_3419.field_15248, 0.35f, 1f); }
            }
            // Finishing is checked once per tick, after the frame loop.
            if (pattern.frame >= pattern.duration) finish();
            else DanmakuScheduler.schedule(1, this::tick);
        }

        class_1657 nearestOther() {
            return caster.nearestPlayer();
        }
        class_243 field(double x, double y) {
            // The point (192, anchorY) maps to the anchor, and offsets are scaled by PX.
            return anchor.method_1019(side.method_1021((x - 192) * RestoredPattern.PX)).method_1019(forward.method_1021((y - anchorY) * RestoredPattern.PX));
        }
        /**
         * The normal end gives bullets finishSpell and discards the markers.
         */
        void finish() { caster.finish(); owned.forEach(DanmakuEntity::finishSpell); owned.clear();
            chargeMarkers.values().forEach(e -> e.method_31472()); chargeMarkers.clear(); }
        /**
         * Entities that are already removed are left alone; all others are discarded.
         */
        void cleanup() { caster.finish(); owned.forEach(e -> { if (!e.method_31481()) e.method_31472(); });
            owned.clear(); chargeMarkers.values().forEach(e -> { if (!e.method_31481()) e.method_31472(); });
            chargeMarkers.clear(); }
    }
}
