/*
 * Runs a RainbowQedPattern in the variant picked by the qed flag and spawns a DanmakuEntity for
 * each Bullet a pattern frame returns. Each tick advances up to three frames until frame reaches
 * duration. It plays variant-specific sounds on set frames and advances the owned bullets after
 * every frame. The non-qed variant also spawns a controlled FamiliarEntity at frame 120 and moves
 * it to the boss point once per tick. Ending normally gives the bullets finishSpell, while losing
 * the caster discards them; both paths remove a live marker.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.entity.CirnoBulletMotion;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.RainbowQedPattern;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

final class RainbowQedSpell {
    /**
     * Only the first tick runs here; the scheduler runs the rest.
     */
    static void cast(class_1937 level, SpellSource caster, boolean qed) { new Cast(level, caster, qed).tick(); }

    private static final class Cast {
        final class_1937 level; final SpellSource caster; final RainbowQedPattern pattern;
        /**
         * marker stays null unless the non-qed variant reaches frame 120.
         */
        final class_243 anchor, side, forward; final double rotation; final List<DanmakuEntity> owned = new ArrayList<>(); FamiliarEntity marker;
        Cast(class_1937 level, SpellSource caster, boolean qed) {
            this.level = level; this.caster = caster; pattern = new RainbowQedPattern(qed);
            anchor = caster.getEyePosition(); rotation = caster.facingAngle() - Math.PI/2;
            side = DanmakuEntity.fromAngle(rotation); forward = DanmakuEntity.fromAngle(rotation + Math.PI/2);
        }

        void tick() {
            // A lost caster discards bullets instead of finishing them.
            if (!caster.isActive() || caster.level() != level) { caster.finish(); owned.forEach(class_1297::method_31472); owned.clear(); removeMarker(); return; }
            // Removed bullets are dropped first, so only live ones begin the tick.
            owned.removeIf(class_1297::method_31481); owned.forEach(DanmakuEntity::beginCirnoTick);
            for (int i=0;i<3 && pattern.frame<pattern.duration; i++) {
                int frame = pattern.frame;
                // Frame 0 plays a cast sound in both variants. Only the non-qed variant adds the
                // charge sound, and only qed plays the power sound at frame 120.
                if (frame == 0) sound(pattern.qed ? ModSounds.QED_495_CAST : ModSounds.RAINBOW_CAST);
                if (!pattern.qed && frame == 0) sound(ModSounds.RAINBOW_CHARGE);
                if (pattern.qed && frame == 120) sound(ModSounds.STAGE6_POWER);
                // proxyLife uses the frame number from before the step advances it.
                List<RainbowQedPattern.Bullet> bullets = pattern.step(level.field_9229::method_43058, RainbowQedPattern.proxyLife(frame));
                for (RainbowQedPattern.Bullet b : bullets) {
                    double angle = b.angle() + rotation;
                    // The pattern speed is scaled by PX and by 3, which matches the three frames
                    // run per tick. The world angle is the pattern angle plus rotation.
                    DanmakuEntity e = new DanmakuEntity(ModEntities.DANMAKU, level).setupFrom(field(b.x(),b.y()), DanmakuEntity.fromAngle(angle), b.speed()*RainbowQedPattern.PX*3, b.type(), b.hue(), 1f, caster)
                            .setRenderScale((float) (pattern.qed ? RainbowQedPattern.QED_RENDER_SCALE : 1)).setNoSlowdown(true).setCirnoMotion(CirnoBulletMotion.rainbowQed(pattern.qed,angle,b.speed()));
                    // Only qed bullets bounce once off blocks and get pass-through-facing.
                    if (pattern.qed) e.setBounceBlocks(1).setPassThroughFacing(true);
                    level.method_8649(e); owned.add(e);
                }
                // At most one shoot sound per frame, however many bullets spawned.
                if (!bullets.isEmpty()) sound(pattern.qed ? ModSounds.MERCURY_SHOOT : ModSounds.CIRNO_SHOOT);
                // In the non-qed variant a marker appears at frame 120 and lives for the whole
                // pattern duration in ticks plus 2.
                if (!pattern.qed && frame == 120) { marker = new FamiliarEntity(ModEntities.FAMILIAR, level).setupControlled(field(192,pattern.bossY), pattern.duration/3+2); level.method_8649(marker); }
                // Bullets spawned this frame are advanced too. Bullets removed by advancing are
                // dropped right away.
                for (DanmakuEntity e : owned) if (!e.method_31481()) e.advanceCirnoFrame(); owned.removeIf(class_1297::method_31481);
            }
            owned.forEach(DanmakuEntity::finishCirnoTick);
            // The marker follows the boss point once per tick, after all frames have run, not
            // every frame.
            if (marker != null && !marker.method_31481()) marker.moveControlled(field(192,pattern.bossY));
            // The end is checked after the loop, so the last frames of a tick still spawn and
            // advance bullets before finishing.
            if (pattern.frame >= pattern.duration) { caster.finish(); owned.forEach(DanmakuEntity::finishSpell); owned.clear(); removeMarker(); }
            else DanmakuScheduler.schedule(1, this::tick);
        }

        /**
         * Sounds come from the boss point on the plane, not from the caster.
         */
        void sound(class_3414 event) { class_243 p = field(192,pattern.bossY); ModSounds.play(level,p.field_1352,p.field_1351,p.field_1350,event,class_3419.field_15248,.35f,1); }
        /**
         * The plane is centred on x = 192. Its y origin is 80 for qed and 64 otherwise, so in the
         * non-qed variant (192, 64) is the anchor itself.
         */
        class_243 field(double x,double y){ return anchor.method_1019(side.method_1021((x-192)*RainbowQedPattern.PX)).method_1019(forward.method_1021((y-(pattern.qed?80:64))*RainbowQedPattern.PX)); }
        /**
         * Calling this with no marker, or with one already removed, does nothing.
         */
        void removeMarker(){ if (marker != null && !marker.method_31481()) marker.method_31472(); }
    }
}
