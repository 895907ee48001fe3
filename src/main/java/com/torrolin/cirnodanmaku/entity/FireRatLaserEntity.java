/*
 * Runs a laser beam whose tail and head offsets come from a FireRatLaserMotion on the server and
 * are mirrored to clients through synced entries. setup stores the origin, direction, owner and
 * range origin, syncs the origin, skin and direction, then warms the motion up through advance.
 * Each server tick advances three frames: it steps the motion, moves the entity to the beam
 * centre, sweeps the hit span against players, then republishes length, hit length, cap, step,
 * head offset and fade. It removes the laser once it passes the range limit. Clients rebuild the
 * origin from ORIGIN_BLOCK plus ORIGIN_OFFSET, seed a MovingLaserVisual from END and tick it
 * themselves; a HIT_LENGTH, DX or DZ change rebuilds the bounding box.
 */
package com.torrolin.cirnodanmaku.entity;

import com.torrolin.cirnodanmaku.item.SpellSource;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Fire-rat laser or recolored long-neck jewel line. */
public final class FireRatLaserEntity extends class_1297 {
    /**
     * Skin ids are stored above the low 8 bits of SKIN; nativeSpeed and nativeLength choose the
     * long-neck jewel values only for id 1, and any other id gets the fire-rat values.
     */
    public static final int SKIN_FIRE_RAT = 0;
    public static final int SKIN_LONG_NECK_JEWEL = 1;

    /**
     * Visible beam length in blocks, computed as (end - start) native pixels times
     * FireRatPattern.PX and written at the end of every advance call.
     */
    private static final class_2940<Float> LENGTH =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    /**
     * DX and DZ hold the x and z components of the direction built by setup; the defaults of 0 and
     * 1 give clients a usable direction before setup's values arrive.
     */
    private static final class_2940<Float> DX =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DZ =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    /**
     * Distance the beam centre moved, in blocks, during the last advance call, which covers three
     * frames on a normal tick.
     */
    private static final class_2940<Float> STEP =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    /**
     * Cap scale is 1 while the tail sits at the origin and falls linearly to 0 as the tail offset
     * reaches 16 pixels.
     */
    private static final class_2940<Float> CAP =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    /**
     * Length of the trimmed hit span from FireRatLaserHitbox; the bounding box is sized from this
     * value rather than from LENGTH.
     */
    private static final class_2940<Float> HIT_LENGTH =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    /**
     * Packed as skin << 8 | color; skin() and color() unpack it.
     */
    private static final class_2940<Integer> SKIN =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13327);
    /**
     * Head offset in native pixels; clients seed their MovingLaserVisual from it.
     */
    private static final class_2940<Float> END =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    /**
     * Defaults to fully opaque until advance computes the fade from the range distance.
     */
    private static final class_2940<Float> FADE =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13320);
    /**
     * Integer part of the origin; storing only the remainder as floats keeps that remainder small,
     * so float rounding stays small even at large coordinates.
     */
    private static final class_2940<class_2338> ORIGIN_BLOCK =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13324);
    // The fractional remainder of `origin` inside ORIGIN_BLOCK, in block
    // units.
    private static final class_2940<Vector3fc> ORIGIN_OFFSET =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_42237);
    /**
     * Stays false until setup, so initializeVisual never seeds a visual from the default zero
     * origin.
     */
    private static final class_2940<Boolean> HAS_ORIGIN =
        class_2945.method_12791(FireRatLaserEntity.class, class_2943.field_13323);
    // Client-only: reproduces the server's motion from the shared origin.
    private MovingLaserVisual visual;

    /** Distance over which the beam fades out before it is removed. */
    public static final double FADE_BLOCKS = 3;
    /**
     * Server-side state that is not synced; it stays null until setup is called.
     */
    private class_243 origin;
    /**
     * Caster eye position, used as the range centre whenever the owner is null or no longer passes
     * method_5805.
     */
    private class_243 rangeOrigin;
    private class_243 direction;
    /**
     * The owner is never hit by its own beam and, when present, is attributed in the damage
     * source.
     */
    private class_1657 owner;
    /**
     * A tick that finds this still null removes the entity.
     */
    private FireRatLaserMotion motion;

    public FireRatLaserEntity(class_1299<?> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    /**
     * Defaults for every synced entry; setup and advance overwrite them on the server.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(LENGTH, 0.0f);
        builder.method_56912(DX, 0.0f);
        builder.method_56912(DZ, 1.0f);
        builder.method_56912(STEP, 0.0f);
        builder.method_56912(CAP, 0.0f);
        builder.method_56912(HIT_LENGTH, 0.0f);
        builder.method_56912(SKIN, SKIN_FIRE_RAT);
        builder.method_56912(END, 0.0f);
        builder.method_56912(FADE, 1.0f);
        builder.method_56912(ORIGIN_BLOCK, class_2338.field_10980);
        builder.method_56912(ORIGIN_OFFSET, new Vector3f());
        builder.method_56912(HAS_ORIGIN, false);
    }

    /**
     * Example: skin 1 with color 5 packs to 261; 261 >> 8 gives 1 and 261 & 0xff gives 5.
     */
    public int skin() { return field_6011.method_12789(SKIN) >> 8; }
    public int color() { return field_6011.method_12789(SKIN) & 0xff; }

    public float length() { return field_6011.method_12789(LENGTH); }

    public float hitLength() { return field_6011.method_12789(HIT_LENGTH); }

    public float capScale() { return field_6011.method_12789(CAP); }

    /** The head's offset in native pixels. */
    public float end() { return field_6011.method_12789(END); }

    /** Opacity near the range limit, predicting the later removal. */
    public float fade() { return field_6011.method_12789(FADE); }

    /**
     * The client visual takes its speed and length from the skin through these two methods, not
     * from the speed and lengthPixels handed to setup.
     */
    public static double nativeSpeed(int skin) {
        return skin == SKIN_LONG_NECK_JEWEL
            ? FireRatLaserMotion.LONG_NECK_JEWEL_SPEED
            : FireRatLaserMotion.FIRE_RAT_SPEED;
    }

    public static double nativeLength(int skin) {
        return skin == SKIN_LONG_NECK_JEWEL
            ? FireRatLaserMotion.LONG_NECK_JEWEL_LENGTH
            : FireRatLaserMotion.FIRE_RAT_LENGTH;
    }

    public float dx() { return field_6011.method_12789(DX); }

    public float dz() { return field_6011.method_12789(DZ); }

    /** The synced laser origin, rebuilt from its block and fractional offset. */
    public class_243 visualOrigin() {
        // Adding the float offset back onto the block coordinates rebuilds the origin that setup
        // split up.
        class_2338 block = field_6011.method_12789(ORIGIN_BLOCK);
        Vector3fc offset = field_6011.method_12789(ORIGIN_OFFSET);
        return new class_243(
            block.method_10263() + offset.x(),
            block.method_10264() + offset.y(),
            block.method_10260() + offset.z());
    }

    /**
     * Seed the replicated-motion mirror. Returns whether this call
     * started it, so the caller does not tick it in the same frame.
     */
    private boolean initializeVisual() {
        // Seeds at most once, and only after HAS_ORIGIN has arrived; the visual starts from the
        // current synced head offset.
        if (visual == null && field_6011.method_12789(HAS_ORIGIN)) {
            visual = new MovingLaserVisual(end(), nativeSpeed(skin()), nativeLength(skin()));
            return true;
        }
        return false;
    }

    /**
     * Samples the client-side motion; before the origin is synced, samples
     * a fresh one started from the synced head offset.
     */
    public MovingLaserVisual.Sample visualSample(float partial) {
        initializeVisual();
        // Without a seeded visual, a throwaway one is built on every call and never ticked, so it
        // only shows the synced head offset.
        return visual != null
            ? visual.sample(partial)
            : new MovingLaserVisual(end(), nativeSpeed(skin()), nativeLength(skin())).sample(partial);
    }

    /** Sets up a laser with the native fire-rat motion and skin. */
    public FireRatLaserEntity setup(
        class_243 baseOrigin,
        double angle,
        SpellSource source,
        int delayTicks
    ) {
        // Uses the fire-rat speed, length and skin with color 0.
        return setup(
            baseOrigin, angle, source, delayTicks,
            FireRatLaserMotion.FIRE_RAT_SPEED, FireRatLaserMotion.FIRE_RAT_LENGTH,
            SKIN_FIRE_RAT, 0);
    }

    /** Configures the laser and advances it by the warm-up frames. */
    public FireRatLaserEntity setup(
        class_243 baseOrigin,
        double angle,
        SpellSource source,
        int delayTicks,
        double speed,
        double lengthPixels,
        int skin,
        int color
    ) {
        // These fields live only on the server side; clients see them only through the synced
        // entries written below.
        origin = baseOrigin;
        rangeOrigin = source.getEyePosition();
        owner = source.owner();
        direction = DanmakuEntity.fromAngle(angle);
        // The origin is split into a block and a remainder so that visualOrigin can rebuild it.
        class_2338 block = class_2338.method_49638(baseOrigin);
        // Synced as a block position plus a float offset.
        field_6011.method_12778(ORIGIN_BLOCK, block);
        field_6011.method_12778(ORIGIN_OFFSET, new Vector3f(
            (float) (baseOrigin.field_1352 - block.method_10263()),
            (float) (baseOrigin.field_1351 - block.method_10264()),
            (float) (baseOrigin.field_1350 - block.method_10260())));
        field_6011.method_12778(HAS_ORIGIN, true);
        // A fresh motion starts with both start and end at 0, so warm-up begins from the origin.
        motion = new FireRatLaserMotion(speed, lengthPixels);
        // Color is masked to 8 bits so it cannot spill into the skin bits.
        field_6011.method_12778(SKIN, (skin << 8) | (color & 0xff));
        field_6011.method_12778(DX, (float) direction.field_1352);
        field_6011.method_12778(DZ, (float) direction.field_1350);
        // Starting at the origin keeps the position valid for the range check when delayTicks is 0
        // and the loop in advance does not run.
        method_5814(baseOrigin.field_1352, baseOrigin.field_1351, baseOrigin.field_1350);
        // Warm-up frames run collisions and the range check right away, so a laser can hit players
        // or be removed during setup.
        advance(delayTicks);
        return this;
    }

    /**
     * Advances the motion by logicTicks frames, then republishes all derived synced values once
     * from the final state.
     */
    private void advance(int logicTicks) {
        final var previousCenter = motion.center();
        // Stops stepping as soon as the entity counts as removed.
        for (int tick = 0; tick < logicTicks && !method_31481(); tick++) {
            // The old offsets let the hit test sweep across the whole frame's movement, so a fast
            // head cannot step over a player between frames.
            final var oldStart = motion.start;
            final var oldEnd = motion.end;
            motion.step();
            // The entity sits at the beam centre: origin plus direction times the centre offset
            // converted from pixels to blocks.
            var center = origin.method_1019(direction.method_1021(motion.center() * FireRatPattern.PX));
            method_5814(center.field_1352, center.field_1351, center.field_1350);
            collideWithTargets(oldStart, oldEnd);
        }
        field_6011.method_12778(LENGTH, (float) ((motion.end - motion.start) * FireRatPattern.PX));
        field_6011.method_12778(HIT_LENGTH,
            (float) FireRatLaserHitbox.fromOffsets(motion.start, motion.end).length());
        // Example: a tail offset of 8 pixels gives 1 - 8/16 = 0.5.
        field_6011.method_12778(CAP, (float) Math.max(0.0, 1.0 - motion.start / 16.0));
        field_6011.method_12778(STEP, (float) ((motion.center() - previousCenter) * FireRatPattern.PX));
        field_6011.method_12778(END, (float) motion.end);

        // The range is measured from a living owner's current position, otherwise from the stored
        // eye position.
        final var rangeFrom =
            owner != null && owner.method_5805() ? owner.method_73189() : rangeOrigin;
        // Example: a full fire-rat beam is 80 × 0.0578 = 4.624 blocks, so the limit is 30 + 2.312
        // = 32.312 blocks.
        final double limit = 30.0f + length() / 2.0f;
        final var distance =
            method_73189().method_1020(rangeFrom).method_37267();
        // Fade reaches 0 exactly at the limit; with the limit above, a distance of 31 gives 1.312
        // / 3 ≈ 0.44.
        field_6011.method_12778(
            FADE, (float) Math.clamp((limit - distance) / FADE_BLOCKS, 0.0, 1.0));
        if (distance > limit) {
            method_31472();
        }
    }

    /**
     * Tests every player on the server against the union of this frame's and the previous frame's
     * hit spans, and damages those it overlaps.
     */
    private void collideWithTargets(double previousStart, double previousEnd) {
        final var frameSpan = FireRatLaserHitbox.fromOffsets(motion.start, motion.end)
            .sweep(FireRatLaserHitbox.fromOffsets(previousStart, previousEnd));
        // Hits are resolved only where method_73183 returns a class_3218.
        if (!(method_73183() instanceof class_3218 server)) return;
        for (var player : server.method_18456()) {
            // Skips the owner and any player that fails method_5805 or for which method_7325 is
            // true.
            if (player == owner || !player.method_5805() || player.method_7325()) continue;
            final var target = PlayerHitbox.hitboxOf(player);
            // Only players whose box spans the beam's height can be hit.
            if (origin.field_1351 < target.field_1322 || origin.field_1351 > target.field_1325) continue;
            // Player position relative to the origin, flattened to the horizontal plane because
            // height was already checked.
            final var relative = new class_243(
                player.method_23317() - origin.field_1352, 0.0, player.method_23321() - origin.field_1350);
            // Along is the distance along the beam; lateral is the signed sideways distance from
            // the beam axis.
            final var along = relative.method_1026(direction);
            final var lateral =
                relative.field_1352 * -direction.field_1350 + relative.field_1350 * direction.field_1352;
            final var halfX = (target.field_1320 - target.field_1323) / 2.0;
            final var halfZ = (target.field_1324 - target.field_1321) / 2.0;
            // With the top-down hitbox only the small player hitbox counts;
            // otherwise the box's extents are projected onto the beam axes.
            final double alongHalf = TopDownHitboxState.isEnabled(player)
                ? PlayerHitbox.halfWidth()
                : Math.abs(direction.field_1352) * halfX + Math.abs(direction.field_1350) * halfZ;
            final double lateralHalf = TopDownHitboxState.isEnabled(player)
                ? PlayerHitbox.halfWidth()
                : Math.abs(direction.field_1350) * halfX + Math.abs(direction.field_1352) * halfZ;
            if (!frameSpan.overlaps(along, lateral, alongHalf, lateralHalf)) {
                continue;
            }
            // Deals 1.0 damage, with a source tied to the owner when there is one; the sound plays
            // only when this call returns true.
            if (player.method_64397(
                server,
                owner == null
                    ? method_73183().method_48963().method_48831()
                    : method_73183().method_48963().method_48802(owner),
                1.0f
            )) {
                ModSounds.play(
                    method_73183(), player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.DANMAKU_HIT, class_3419.field_15248, 0.8f, 1.0f);
            }
        }
    }

    /**
     * Bounds the beam's hit length in x and z by projecting it onto the synced direction;
     * vertically it spans only the beam width. Example: hitLength 4 with dx 1 and dz 0 gives half
     * extents 2 in x and 0.1445 in z.
     */
    @Override
    protected class_238 method_65341(class_243 position) {
        final var half = hitLength() / 2.0f;
        final double halfX = FireRatLaserHitbox.boundHalfX(half, dx(), dz());
        final double halfZ = FireRatLaserHitbox.boundHalfZ(half, dx(), dz());
        return new class_238(
            position.field_1352 - halfX, position.field_1351 - FireRatLaserHitbox.HALF_WIDTH,
            position.field_1350 - halfZ, position.field_1352 + halfX, position.field_1351 + FireRatLaserHitbox.HALF_WIDTH,
            position.field_1350 + halfZ);
    }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // Keep the client bounding box in step with the synced length and
        // direction.
        if (key == HIT_LENGTH || key == DX || key == DZ) {
            // The box is rebuilt around the entity's current position.
            method_5857(method_65341(method_73189()));
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Client branch: the entity is placed from the locally ticked visual rather than from
        // synced motion.
        if (method_73183().method_8608()) {
            // The frame that seeds the visual skips tick, because seeding already used the current
            // head offset.
            final boolean seeded = initializeVisual();
            if (visual != null) {
                if (!seeded) visual.tick();
                final var sample = visual.sample(1.0f);
                // Places the entity at the rebuilt origin plus the sampled centre offset along DX
                // and DZ, in blocks.
                final var at = visualOrigin().method_1031(
                    dx() * sample.center() * FireRatPattern.PX, 0.0,
                    dz() * sample.center() * FireRatPattern.PX);
                method_5814(at.field_1352, at.field_1351, at.field_1350);
            }
            // Until the origin is synced, the entity stays where it spawned.
        } else if (motion == null) {
            // An entity that reaches a server tick without setup has no motion and is removed.
            method_31472();
        } else {
            // Each server tick runs three motion frames.
            advance(3);
        }
    }

    /** Renders within 128 blocks. */
    @Override
    public boolean method_5640(double distance) {
        // The argument is compared with 128², so it is a squared distance: 16384 corresponds to
        // 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        // This is the same call used to hurt players; on the laser it always returns false and
        // changes nothing.
        return false;
    }

    /**
     * Both hooks are empty, so none of the laser's state passes through input or output.
     */
    @Override
    protected void method_5749(class_11368 input) {}

    @Override
    protected void method_5652(class_11372 output) {}
}
