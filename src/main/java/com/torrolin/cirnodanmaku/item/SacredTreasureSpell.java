/*
 * Runs a SacredPattern frame by frame and turns its output into world entities. cast builds a Cast
 * that fixes an anchor at the caster's eye and a side/forward basis from the caster's facing. It
 * then calls tick, which reschedules itself one tick later through DanmakuScheduler. This stops
 * once the pattern reaches DURATION, the caster stops being active, or the caster leaves the
 * level. Each tick runs up to three pattern frames: field maps pattern pixels to world positions,
 * and the nearest player is mapped back into pattern pixels for aiming.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.SacredPattern;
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

/**
 * "Sacred Treasure" spell. Runs a {@link SacredPattern} three frames per tick
 * and maps its 384-pixel-wide field onto the caster's horizontal plane at
 * 0.0578 blocks per pixel.
 */
final class SacredTreasureSpell {
    private SacredTreasureSpell() {
    }

    static void cast(class_1937 level, SpellSource caster) {
        new Cast(level, caster).tick();
    }

    private static final class Cast {
        final class_1937 level;
        final SpellSource caster;
        final class_243 anchor, forward, side;
        final SacredPattern pattern = new SacredPattern();
        final Map<Integer, FamiliarEntity> markers = new HashMap<>();
        final List<DanmakuEntity> owned = new ArrayList<>();

        Cast(class_1937 level, SpellSource caster) {
            this.level = level;
            this.caster = caster;
            // The anchor and basis are captured once, so the projected field stays fixed in the
            // world even if the caster moves or turns later.
            this.anchor = caster.getEyePosition();
            double facing = caster.facingAngle();
            this.forward = DanmakuEntity.fromAngle(facing);
            this.side = DanmakuEntity.fromAngle(facing - Math.PI / 2.0);
        }

        void tick() {
            // A caster that became inactive or changed level, or a pattern already at DURATION,
            // ends through cleanup. cleanup discards the entities instead of calling finishSpell
            // on them.
            if (!caster.isActive() || caster.level() != level || pattern.frame >= SacredPattern.DURATION) {
                cleanup();
                return;
            }

            // Drops bullets removed elsewhere so owned does not keep growing.
            owned.removeIf(class_1297::method_31481);
            markers.values().forEach(FamiliarEntity::beginControlledTick);

            for (int sub = 0; sub < 3 && pattern.frame < SacredPattern.DURATION; sub++) {
                class_1657 target = nearestOther();
                double px = 0.5 * 384.0, py = 384.0;
                double dx, dy;
                if (target != null) {
                    class_243 d = target.method_73189().method_1020(anchor);
                    // This inverts field: the dot products with side and forward give the target's
                    // offset in blocks, which is divided by PX and shifted to the centre pixel
                    // (192, 128). A target exactly 100*PX blocks along forward, with no side
                    // offset, maps to px 192, py 228.
                    px = 0.5 * 384.0 + d.method_1026(side) / SacredPattern.PX;
                    py = 0.5 * 256.0 + d.method_1026(forward) / SacredPattern.PX;
                    dx = px - pattern.bossX;
                    dy = py - pattern.bossY;
                } else {
                    // No target: aim along the caster's current facing.
                    class_243 look = DanmakuEntity.fromAngle(caster.facingAngle());
                    px = pattern.bossX;
                    // With no target, the aim point is 256 pixels past the boss in y. The hole
                    // angle comes from the caster's current facing projected on the cast-time
                    // basis, so turning after the cast still steers the gap.
                    py = pattern.bossY + 256.0;
                    dx = look.method_1026(side);
                    dy = look.method_1026(forward);
                }
                // Angle 0 points along side and π/2 along forward, matching how bullet angles
                // become dir below.
                double holeAngle = Math.atan2(dy, dx);

                List<SacredPattern.Bullet> emitted = pattern.step(level.field_9229::method_43058,
                        px, py, holeAngle);
                updateFamiliars();

                for (SacredPattern.Bullet b : emitted) {
                    class_243 dir = side.method_1021(Math.cos(b.angle()))
                            .method_1019(forward.method_1021(Math.sin(b.angle())));
                    // Pattern speed is in pixels per frame; times PX it is blocks per frame. The
                    // setupFrom speed is three times that because three frames run per tick.
                    double drawSpeed = b.speed() * SacredPattern.PX;
                    DanmakuType type = b.type() == 10 ? DanmakuType.IN_BALL
                            : b.type() == 3 ? DanmakuType.IN_OVAL : DanmakuType.IN_RICE;
                    SacredPattern.Motion motion = new SacredPattern.Motion(drawSpeed, b.type() == 10 ? 24 : 10,
                            b.type() == 2 ? -1 : 0);
                    // The spawn point is pulled back four frames of travel from the pattern
                    // position. setSacredMotion gets 3 - sub, the frames left in this tick
                    // counting the current one: 3 for the first sub-frame and 1 for the last.
                    DanmakuEntity bullet = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(
                            field(b.x(), b.y()).method_1020(dir.method_1021(drawSpeed * 4.0)), dir,
                            drawSpeed * 3.0, type, b.color(), 1.0f, caster)
                            .setNoSlowdown(true)
                            .setLifetime(802)
                            .setSacredMotion(motion, 3 - sub);
                    level.method_8649(bullet);
                    owned.add(bullet);
                }
                if (!emitted.isEmpty()) {
                    class_243 at = field(pattern.bossX, pattern.bossY);
                    ModSounds.play(level, at.field_1352, at.field_1351, at.field_1350, ModSounds.DANMAKU_SHOOT,
                            class_3419.field_15248, 0.25f, 1.0f);
                }
            }
            markers.values().forEach(FamiliarEntity::finishControlledTick);
            // A normal end calls finish, which runs finishSpell on the remaining bullets rather
            // than discarding them.
            if (pattern.frame >= SacredPattern.DURATION) {
                finish();
            } else {
                DanmakuScheduler.schedule(1, this::tick);
            }
        }

        /**
         * Keeps markers in step with pattern.familiars. A dead familiar's marker is discarded and
         * unmapped, and a live one without a marker is spawned at its mapped origin. Each live
         * marker then moves to its mapped position with an age of pattern.frame - f.born - 1.
         */
        void updateFamiliars() {
            for (SacredPattern.Familiar f : pattern.familiars) {
                FamiliarEntity marker = markers.get(f.id);
                if (!f.alive) {
                    if (marker != null) {
                        marker.method_31472();
                        markers.remove(f.id);
                    }
                    continue;
                }
                if (marker == null) {
                    marker = new FamiliarEntity(ModEntities.FAMILIAR, level).setupFamiliar(
                            field(f.originX, f.originY), 810, 53, caster);
                    level.method_8649(marker);
                    markers.put(f.id, marker);
                }
                marker.moveFamiliarFrame(field(f.x, f.y), pattern.frame - f.born - 1);
            }
        }

        class_1657 nearestOther() {
            return caster.nearestPlayer();
        }

        /**
         * Maps pattern pixels to the world: x is centred at 192 along side, y is centred at 128
         * along forward, and each pixel is PX blocks. Pixel (192, 128) lands on the anchor itself.
         */
        class_243 field(double x, double y) {
            return anchor.method_1019(side.method_1021((x - 0.5 * 384.0) * SacredPattern.PX))
                    .method_1019(forward.method_1021((y - 0.5 * 256.0) * SacredPattern.PX));
        }

        void finish() {
            caster.finish();
            owned.forEach(DanmakuEntity::finishSpell);
            owned.clear();
            markers.values().forEach(e -> e.method_31472());
            markers.clear();
        }

        /**
         * This is the abort path; unlike finish, it discards every bullet and marker not already
         * removed.
         */
        void cleanup() {
            caster.finish();
            owned.forEach(b -> {
                if (!b.method_31481()) {
                    b.method_31472();
                }
            });
            markers.values().forEach(m -> {
                if (!m.method_31481()) {
                    m.method_31472();
                }
            });
            owned.clear();
            markers.clear();
        }
    }
}
