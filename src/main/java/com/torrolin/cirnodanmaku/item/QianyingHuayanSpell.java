/*
 * Runs an FdfPattern as a spell and mirrors each pattern Body as a DanmakuEntity, keyed by the
 * body's id. Each tick runs three sub-steps. In each one, the pattern is aimed at the nearest
 * player or at the source's facing, bodies whose entity is gone are marked dead, the pattern is
 * stepped, and entities are created, advanced or discarded to match the bodies. Once the pattern
 * reports finished, the source is released, but ticks keep being scheduled until no bodies remain,
 * so bullets in flight play out. Losing the source before release discards every entity at once.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FdfPattern;
import com.torrolin.cirnodanmaku.entity.FdfPresentation;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3419;

final class QianyingHuayanSpell {
    private QianyingHuayanSpell() { }

    static void cast(class_1937 level, SpellSource source) {
        new Cast(level, source).tick();
    }

    private static final class Cast {
        final class_1937 level; final SpellSource source; final FdfPattern pattern;
        /**
         * An entry exists only for a body that was visible, spawned without being removed, and is
         * not yet dead.
         */
        final class_243 anchor, side, forward; final double rotation; final Map<Integer, DanmakuEntity> entities = new HashMap<>();
        /**
         * Set once the pattern finished and the source was finished. From then on, the
         * inactive-source check no longer ends the spell.
         */
        boolean released;
        Cast(class_1937 level, SpellSource source) {
            this.level = level; this.source = source; anchor = source.getEyePosition(); rotation = source.facingAngle() - Math.PI / 2;
            side = DanmakuEntity.fromAngle(rotation); forward = DanmakuEntity.fromAngle(rotation + Math.PI / 2);
            // The pattern draws random doubles from the level's random.
            pattern = new FdfPattern(level.field_9229::method_43058, false);
        }

        class_243 field(double x, double y) {
            // The pattern point (317, 157) maps to the anchor, and offsets from it are scaled by
            // PX along side and forward.
            return anchor.method_1019(side.method_1021((x - 317) * FdfPattern.PX)).method_1019(forward.method_1021((y - 157) * FdfPattern.PX));
        }

        void tick() {
            // This check applies only before release. Entities are discarded here, not finished.
            if (!released && (!source.isActive() || source.level() != level)) { source.finish(); entities.values().forEach(class_1297::method_31472); return; }
            entities.values().forEach(DanmakuEntity::beginFdfTick);
            boolean shootSound = false;
            for (int sub = 0; sub < 3; sub++) {
                class_1657 target = source.nearestPlayer();
                if (target != null) {
                    class_243 d = target.method_73189().method_1020(anchor);
                    // This is the inverse of field. An offset whose dot product with side is 10·PX
                    // and with forward is 0 becomes the pattern point (327, 157).
                    pattern.target((float) (317 + d.method_1026(side) / FdfPattern.PX), (float) (157 + d.method_1026(forward) / FdfPattern.PX));
                } else pattern.soloAim(Math.toDegrees(source.facingAngle() - rotation));
                for (FdfPattern.Body b : pattern.bodies()) {
                    DanmakuEntity e = entities.get(b.id);
                    // Bodies whose entity was removed from outside are marked dead before
                    // stepping, so the pattern sees the loss this frame.
                    if (e != null && e.method_31481()) b.dead = true;
                }
                pattern.step();
                for (FdfPattern.Body b : pattern.bodies()) {
                    // Boss decorations get no bullet entity; they are only retired once the pattern finishes.
                    if (FdfPresentation.bossDecoration(b)) {
                        if (pattern.finished) b.dead = true;
                        continue;
                    }
                    DanmakuEntity e = entities.get(b.id);
                    // Dead bodies lose their entity and their map entry.
                    if (b.dead) { if (e != null) { e.method_31472(); entities.remove(b.id); } continue; }
                    // An entity appears only once its body is visible. It is placed at the body's
                    // previous point and then moved to the current point. If that first move
                    // removes it, it is never spawned and the body dies.
                    if (e == null && b.visible()) {
                        e = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(
                                field(b.previousX, b.previousY), forward, 0, DanmakuType.IN_RICE, 15, 1f, source).setNoSlowdown(true);
                        e.beginFdfTick(); e.advanceFdf(b, field(b.x, b.y), rotation);
                        if (e.method_31481()) { b.dead = true; continue; }
                        entities.put(b.id, e); level.method_8649(e);
                    } else if (e != null) {
                        e.advanceFdf(b, field(b.x, b.y), rotation); if (e.method_31481()) b.dead = true;
                    }
                    // A sound is due for a body at age 16 (mist) or age 1 (otherwise) with v[0] >
                    // 2 and v[7] > 60. Many matches still give one sound per tick.
                    if (b.age == (b.mist() ? 16 : 1) && b.v[0] > 2 && b.v[7] > 60) shootSound = true;
                }
                pattern.cleanup();
                // The released flag makes sure source.finish runs only once.
                if (pattern.finished && !released) { released = true; source.finish(); }
            }
            entities.values().forEach(DanmakuEntity::finishFdfTick);
            if (shootSound) ModSounds.play(level, anchor.field_1352, anchor.field_1351, anchor.field_1350,
                    ModSounds.FDF_SHOOT, class_3419.field_15248, 0.35f, 1f);
            // Ticking stops only after release and once the body list is empty.
            if (!released || !pattern.bodies().isEmpty()) DanmakuScheduler.schedule(1, this::tick);
        }
    }
}
