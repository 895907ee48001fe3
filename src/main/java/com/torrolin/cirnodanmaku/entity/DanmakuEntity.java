/*
 * Simulates one bullet on both sides of the game. Each server tick takes one driver path. An
 * externally stepped FDF body, a Cirno frame program or a native step program moves the bullet
 * itself. Otherwise the flat model moves it, with speed shaped by frame or Sacred curves,
 * slowdown, glide, morph, ramp or spiral. After moving, it sweeps a box from the tick's start to
 * its end and damages the first living target it crosses. Direction, speed, appearance, per-tick
 * steps and exact frozen coordinates go out through synced data keys; the client snaps to the
 * frozen position, eases toward the server position, adds the synced step, or repeats the flat
 * move. External drivers must call the begin, advance and finish methods of their tick in that
 * order, and all driver state round-trips through the save and load overrides.
 */
package com.torrolin.cirnodanmaku.entity;

import com.torrolin.cirnodanmaku.block.EnemyEmitterBlock;
import com.torrolin.cirnodanmaku.item.SpellSource;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_10584;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2213;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5819;
import net.minecraft.class_8923;

/**
 * The common bullet entity. One entity class, two simulations: the server
 * owns motion and collision, the client replays the synced motion.
 */
public class DanmakuEntity extends class_1297 {

    /**
     * Compared with life, which rises by one per server tick, so non-orb bullets that may slow
     * begin slowing on their 40th tick.
     */
    public static final int FLY_TICKS = 40;
    /**
     * Enforced only through expiredLifetime, which also requires the bullet to be stationary, so a
     * moving bullet is never removed by this cap.
     */
    public static final int MAX_LIFE = 1800; // safety cap for stationary bullets
    /** Bullets vanish this far from their owner or emitter. */
    public static final double MAX_RANGE = 30.0;
    public static final double DESPAWN_FROM_OWNER = 30.0;

    /** Render distance, in blocks. */
    public static final double RENDER_DISTANCE = 128.0;

    /**
     * Added to the speed each tick by applyThawAccel; from zero the speed reaches the 0.14 cap on
     * the 18th tick (17 × 0.008 = 0.136, then capped).
     */
    private static final double THAW_ACCEL = 0.008;
    private static final double THAW_MAX_SPEED = 0.14;
    /** Per-tick slowdown factor once a bullet starts slowing. */
    private static final double SLOW_FACTOR = 0.94;
    /**
     * Lower bound as a fraction of baseSpeed: with the default 0.38 the floor is 0.0684, which
     * repeated 0.94 multiplication reaches after 28 slowed ticks.
     */
    private static final double SLOW_FLOOR = 0.18;

    // Extra margin around the swept collision box.
    private static final double HIT_INFLATE = 0.1;
    /**
     * Matches the synced defaults (orb variant, hue 15, scale 1), so a bullet whose data store is
     * not built yet gets the same box it will have once the defaults exist.
     */
    public static final double DEFAULT_HIT_HALF =
            DanmakuGeometry.profile(DanmakuType.ORB, 15).hitHalf(1.0);

    /**
     * Every key declared on this class also gets a default in method_5693; a key left out there
     * cannot be read or written through field_6011.
     */
    private static final class_2940<Byte> DATA_VARIANT =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13319);
    /**
     * Stored as a byte, but setHue keeps only the low four bits, so the synced hue is always 0 to
     * 15.
     */
    private static final class_2940<Byte> DATA_HUE =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13319);
    /**
     * Read by both sides: the server skips all motion updates while it is true, and the client
     * snaps to the DATA_FREEZE coordinates instead of moving.
     */
    private static final class_2940<Boolean> DATA_FROZEN =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13323);
    /**
     * Set together with DATA_FROZEN but cleared only by loading, so it records that the bullet was
     * frozen at least once; orbs use it to start thaw acceleration.
     */
    private static final class_2940<Boolean> DATA_EVER_FROZEN =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13323);
    /**
     * Horizontal direction components; the defaults (0, 1) point along +z, the same fallback
     * flatten uses.
     */
    private static final class_2940<Float> DATA_DIR_X =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DATA_DIR_Z =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    /**
     * Blocks per tick along the direction; moveFlat multiplies the direction by this value on both
     * sides.
     */
    private static final class_2940<Float> DATA_SPEED =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    /**
     * Render scale; a change re-runs dimension and box updates through method_5674 because hitHalf
     * depends on it.
     */
    private static final class_2940<Float> DATA_SCALE =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);

    /**
     * Server ticks since spawn, raised first in serverTick; glide, ramp, slowdown and lifetime
     * checks all compare against it, not against the time a setting was armed.
     */
    private int life;
    /**
     * finishSpell raises this to Integer.MAX_VALUE; setup and setLifetime lower it again.
     */
    private int maxLife = MAX_LIFE;
    /**
     * serverTick checks the drivers in a fixed order: FDF, then cirnoMotion, then nativeMotion;
     * originalFrameMotion and sacredMotion only set the speed that the flat path then uses.
     */
    private HouraiPattern.Motion originalFrameMotion;
    private SacredPattern.Motion sacredMotion;
    private NativeBulletMotion nativeMotion;
    private CirnoBulletMotion cirnoMotion;
    // True while an external clock drives the Cirno frames; otherwise
    // serverTick advances them itself.
    private boolean cirnoControlled;
    /**
     * Position at beginCirnoTick; finishCirnoTick subtracts it to publish the whole tick's step,
     * so it must be set before any finish call.
     */
    private class_243 cirnoTickStart;
    // Last game tick a turn sound played per level, so one tick plays it once.
    private static final Map<class_1937, Long> NATIVE_SOUND_TICKS = new WeakHashMap<>();
    // Native motion kind for the client; non-zero means replay the synced step.
    private static final class_2940<Integer> DATA_NATIVE_KIND =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13327);
    /**
     * Horizontal displacement over the last server tick; the client adds these values to its
     * position once per tick, so they must be zeroed whenever the bullet stops.
     */
    private static final class_2940<Float> DATA_NATIVE_STEP_X =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DATA_NATIVE_STEP_Z =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    /**
     * Positions are sent as raw long bits rather than floats, so the client lands on exactly the
     * server's double coordinates while frozen.
     */
    private static final class_2940<Long> DATA_FREEZE_X =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_39965);
    private static final class_2940<Long> DATA_FREEZE_Y =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_39965);
    private static final class_2940<Long> DATA_FREEZE_Z =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_39965);

    /**
     * Non-zero for native motions, Cirno motions and FDF bodies; clientTick then replays the
     * synced step instead of running moveFlat.
     */
    public int nativeKind() { return field_6011.method_12789(DATA_NATIVE_KIND); }

    /**
     * Written only for native kind 11, as its age minus 30 clamped at zero.
     */
    private static final class_2940<Integer> DATA_FIRE_FRAME =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13327);
    /**
     * For example, a kind 11 bullet of age 45 reports frame 15, and any age up to 30 reports 0.
     */
    public int fireFrame() { return field_6011.method_12789(DATA_FIRE_FRAME); }

    // Raw FDF render state, separate from the variant set.
    private static final class_2940<Integer> DATA_FDF_TYPE =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13327);
    private static final class_2940<Float> DATA_FDF_W =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DATA_FDF_H =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    private static final class_2940<Float> DATA_FDF_ALPHA =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);
    private static final class_2940<Integer> DATA_FDF_COLOR =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13327);
    /**
     * Bit 1 comes from v[17], bit 2 from v[18], bit 4 from v[20]; collideWithTargets reads bit 4
     * to keep an FDF bullet alive after a hit.
     */
    private static final class_2940<Integer> DATA_FDF_FLAGS =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DATA_FDF_DRAW_ORDER =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13327);
    /**
     * Set by advanceFdf; while it is true, serverTick does nothing but the range check and leaves
     * all movement to the external caller.
     */
    private boolean fdfControlled;
    /**
     * Null until beginFdfTick runs; finishFdfTick then treats the start as the current position
     * and reports a zero step.
     */
    private class_243 fdfTickStart;
    /**
     * Last body passed to advanceFdf; fdfHitsPlayer reads its positions and values to test a hit
     * in the body's own frame.
     */
    private FdfPattern.Body fdfFrameBody;
    private double fdfFrameRotation;
    /**
     * Created lazily and reused, so the per-tick call in clientTick keeps advancing the same
     * instance.
     */
    private class_10584 fdfInterpolation;

    /**
     * FDF bullets let the client ease toward the server position across
     * one tick instead of jumping.
     */
    @Override
    public class_10584 method_66233() {
        // field_6011 can still be null while the superclass constructor runs, and non-FDF bullets
        // keep the inherited behaviour.
        if (field_6011 == null || fdfType() == 0) return super.method_66233();
        if (fdfInterpolation == null) {
            fdfInterpolation = new class_10584(this, 1);
        }
        return fdfInterpolation;
    }

    /** Conservative rendered radius, added to the despawn limit. */
    public double fdfVisualRadius() {
        // For each axis, takes the farther distance from the sprite's pivot to an edge and scales
        // it by the absolute FDF size. The two results are combined with hypot and converted with
        // 0.0578. Example: a 16 by 16 sprite pivoted at 8, 8, sizes 1 and no spawn frames gives
        // hypot(8, 8) ≈ 11.31, then × 0.0578 ≈ 0.65 blocks.
        FdfData.Sprite s = FdfData.sprite(fdfType());
        // While spawn frames remain, 2 is added to each size factor, which widens the radius
        // during the spawn animation.
        double extra = nativeSpawnFrames() > 0 ? 2.0 : 0.0;
        return Math.hypot(
                Math.max(s.pivotX(), s.width() - s.pivotX()) * (Math.abs(fdfWidth()) + extra),
                Math.max(s.pivotY(), s.height() - s.pivotY()) * (Math.abs(fdfHeight()) + extra)
        ) * 0.0578;
    }

    public int fdfType() { return field_6011.method_12789(DATA_FDF_TYPE); }
    public float fdfWidth() { return field_6011.method_12789(DATA_FDF_W); }
    public float fdfHeight() { return field_6011.method_12789(DATA_FDF_H); }
    public float fdfAlpha() { return field_6011.method_12789(DATA_FDF_ALPHA); }
    public int fdfColor() { return field_6011.method_12789(DATA_FDF_COLOR); }
    public int fdfFlags() { return field_6011.method_12789(DATA_FDF_FLAGS); }
    public int fdfDrawOrder() { return field_6011.method_12789(DATA_FDF_DRAW_ORDER); }
    /**
     * Call once per tick before any advanceFdf, so finishFdfTick measures the displacement of
     * every frame in that tick.
     */
    public void beginFdfTick() { fdfTickStart = method_73189(); }

    /**
     * Copies the body's render values into synced data, moves the bullet to next, and derives
     * direction and speed from the body. It then refreshes the bounding box and, for collidable
     * bodies, sweeps from the old position to the new one. Between beginFdfTick and finishFdfTick
     * it may be called several times.
     */
    public void advanceFdf(FdfPattern.Body body, class_243 next, double rotation) {
        fdfFrameBody = body;
        fdfFrameRotation = rotation;
        fdfControlled = true;
        field_6011.method_12778(DATA_NATIVE_KIND, 40);
        field_6011.method_12778(DATA_FDF_TYPE, body.type());
        field_6011.method_12778(DATA_FDF_W, body.v[2]);
        field_6011.method_12778(DATA_FDF_H, body.v[3]);
        // Alpha is v[7] divided by 100: 50 gives 0.5.
        field_6011.method_12778(DATA_FDF_ALPHA, body.v[7] / 100f);
        // Each channel is clamped to 0 to 255 before packing into 0xRRGGBB: v[4] = 300, v[5] =
        // 128, v[6] = -5 give 255, 128, 0, which packs to 0xFF8000.
        field_6011.method_12778(DATA_FDF_COLOR,
                (Math.clamp((int) body.v[4], 0, 255) << 16)
                | (Math.clamp((int) body.v[5], 0, 255) << 8)
                | Math.clamp((int) body.v[6], 0, 255));
        field_6011.method_12778(DATA_FDF_FLAGS, (body.v[17] > 0 ? 1 : 0)
                | (body.v[18] > 0 ? 2 : 0)
                | (body.v[20] > 0 ? 4 : 0));  // survives a hit
        field_6011.method_12778(DATA_FDF_DRAW_ORDER, FdfPresentation.drawOrder(body));
        // Mist bodies show 16 minus their age in spawn frames: age 10 gives 6, and age 16 or more
        // gives 0.
        field_6011.method_12778(DATA_NATIVE_SPAWN,
                body.mist() ? Math.max(0, 16 - body.age) : 0);
        // Captured before the move so the collision sweep spans exactly this frame's path.
        final class_243 start = method_73189();
        method_5814(next.field_1352, next.field_1351, next.field_1350);
        // Direction is the frame rotation plus v[8] converted from degrees. Speed is the body's
        // per-frame velocity length times 0.0578 times three frames per tick: vx = 3, vy = 4 gives
        // 5 × 0.0578 × 3 ≈ 0.867.
        syncMotion(fromAngle(rotation + Math.toRadians(body.v[8])),
                Math.hypot(body.vx, body.vy) * 0.0578 * 3.0);
        // Required here because width and height changes alter hitHalf, while method_5674 only
        // reacts to variant, hue and scale.
        method_5857(method_65341(method_73189()));
        // Sweep from the previous frame's position to the new one.
        if (body.collidable()) collideWithTargets(start);
    }

    /**
     * Publishes the tick's horizontal displacement for the client to replay; a missing start
     * yields a zero vector.
     */
    public void finishFdfTick() {
        class_243 d = method_73189().method_1020(
                fdfTickStart == null ? method_73189() : fdfTickStart);
        field_6011.method_12778(DATA_NATIVE_STEP_X, (float) d.field_1352);
        field_6011.method_12778(DATA_NATIVE_STEP_Z, (float) d.field_1350);
    }

    // Remaining spawn-animation frames.
    private static final class_2940<Integer> DATA_NATIVE_SPAWN =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13327);
    public int nativeSpawnFrames() { return field_6011.method_12789(DATA_NATIVE_SPAWN); }
    /**
     * 1 means fully visible; updateFade lowers it toward 0 over the last FADE_BLOCKS before the
     * despawn limit.
     */
    private static final class_2940<Float> DATA_FADE =
            class_2945.method_12791(DanmakuEntity.class, class_2943.field_13320);

    /** Bullets fade out over this many blocks before the despawn limit. */
    public static final double FADE_BLOCKS = 3.0;

    public float fade() {
        return field_6011.method_12789(DATA_FADE);
    }

    /**
     * Spawn frames for rendering, interpolated across the tick unless the
     * bullet is frozen.
     */
    public float renderSpawnFrames(float partialTick) {
        // Between ticks the value runs from remaining + 3 down to remaining, covering the three
        // frames a server tick consumes: 6 remaining at partial tick 0.25 gives 6 + 0.75 × 3 =
        // 8.25.
        int remaining = nativeSpawnFrames();
        if (remaining <= 0) return 0f;
        if (isFrozen()) return remaining;
        return remaining + (1f - partialTick) * 3f;
    }

    // Flat movement model, shared by every bullet
    private double baseSpeed = 0.38; // launch speed; reference for the slowdown floor
    /**
     * Latched: serverTick sets it once and nothing but loading clears it, so a slowed bullet keeps
     * slowing every later tick.
     */
    private boolean slowed;
    /**
     * Grows only on the server; it feeds setMaxTravel, adjustAfterDistance and the range fallback
     * when no owner or emitter can be found.
     */
    private double travelled;
    /**
     * Negative disables the limit; setup resets it to -1.
     */
    private double maxTravel = -1;
    /** Wall bounces remaining; -1 disables bouncing. */
    private int bounceLeft = -1;
    /**
     * Bounces are skipped on axes where the bullet moves along the
     * owner's facing.
     */
    private boolean passThroughFacing;
    /**
     * Amount passed to the target's hurt call in collideWithTargets.
     */
    private float damage = 1.0f;
    /**
     * Not saved; after loading only ownerId is known, and lookups go through the level by UUID.
     */
    private class_1309 owner;
    private UUID ownerId;
    /** Exempt from the slowdown after FLY_TICKS. */
    private boolean noSlowdown;

    /** One-shot action run once the bullet has travelled this far. */
    private double adjustDist = -1;
    /**
     * Not saved, so an armed action is lost when the bullet is reloaded.
     */
    private Runnable adjustAction;

    // Optional spiral model. When set, moveSpiral() is used instead of moveFlat();
    // a NaN center means no spiral.
    private double spiralCenterX = Double.NaN;
    private double spiralCenterZ;
    private double spiralSpin;   // arc length per tick
    private double spiralRadial; // radial change per tick

    // Generic per-tick speed delta/curve movement. -1 means disabled.
    private int rampTicks = -1;
    private double rampDv;       // speed delta per tick
    private double rampDAngle;   // heading delta per tick

    // Scripted deceleration + angle turn. Speed goes linearly start->0
    // across glideTicks, then the turn and endSpeed are applied at once.
    // glideTicks < 0 = off.
    private int glideTicks = -1;
    /**
     * Captured from the synced speed when glide is called, so call glide after setup has set the
     * launch speed.
     */
    private double glideStartSpeed;
    private double glideTurnRad;
    private double glideEndSpeed;
    /**
     * Makes the final turn and end speed apply once; later ticks return at once.
     */
    private boolean glideDone;

    // Scripted "stop then morph": decelerate, wait, change appearance,
    // wait, then turn by morphTurnRad and relaunch at morphRelaunchSpeed.
    // -1 = no sequence.
    private int morphPhase = -1;         // 0 decel, 1 wait, 2 held, 3 relaunched
    /**
     * Counts ticks within the current phase and is reset to zero at each phase change.
     */
    private int morphTimer;
    private int morphDecelTicks;
    private int morphWaitBefore;
    private int morphWaitAfter;
    private double morphDecelStartSpeed;
    private double morphTurnRad;
    private double morphRelaunchSpeed;
    private DanmakuType morphType;
    private int morphHue;
    private float morphScale = 1f;

    // Set when a block, not an entity, fired the bullet.
    private class_243 blockEmitterOrigin;
    /**
     * Preferred over the owner's facing for pass-through bounces and for demarcation aim
     * fallbacks.
     */
    private class_2350 blockEmitterFacing;

    /**
     * Position, size and collision come from this class's own methods, not from vanilla movement.
     */
    public DanmakuEntity(class_1299<? extends DanmakuEntity> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;         // we move ourselves; no gravity / collision slide
        this.method_5875(true);
    }

    /**
     * The orb variant, hue 15 and scale 1 defaults match DEFAULT_HIT_HALF; FDF type 0 marks a
     * non-FDF bullet, and white is the neutral FDF colour.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(DATA_VARIANT, DanmakuType.ORB.id);
        builder.method_56912(DATA_HUE, (byte) 15);
        builder.method_56912(DATA_FROZEN, false);
        builder.method_56912(DATA_EVER_FROZEN, false);
        builder.method_56912(DATA_DIR_X, 0f);
        builder.method_56912(DATA_DIR_Z, 1f);
        builder.method_56912(DATA_SPEED, 0f);
        builder.method_56912(DATA_SCALE, 1f);
        builder.method_56912(DATA_NATIVE_SPAWN, 0);
        builder.method_56912(DATA_FADE, 1f);
        builder.method_56912(DATA_NATIVE_KIND, 0);
        builder.method_56912(DATA_NATIVE_STEP_X, 0f);
        builder.method_56912(DATA_NATIVE_STEP_Z, 0f);
        builder.method_56912(DATA_FIRE_FRAME, 0);
        builder.method_56912(DATA_FREEZE_X, 0L);
        builder.method_56912(DATA_FREEZE_Y, 0L);
        builder.method_56912(DATA_FREEZE_Z, 0L);
        builder.method_56912(DATA_FDF_TYPE, 0);
        builder.method_56912(DATA_FDF_W, 1f);
        builder.method_56912(DATA_FDF_H, 1f);
        builder.method_56912(DATA_FDF_ALPHA, 1f);
        builder.method_56912(DATA_FDF_COLOR, 0xFFFFFF);
        builder.method_56912(DATA_FDF_FLAGS, 0);
        builder.method_56912(DATA_FDF_DRAW_ORDER, 0);
    }

    public DanmakuType variant() {
        return DanmakuType.byId(field_6011.method_12789(DATA_VARIANT));
    }

    public void setVariant(DanmakuType variant) {
        field_6011.method_12778(DATA_VARIANT, variant.id);
    }

    /**
     * Masking with 0xFF turns the signed byte into a non-negative int; since setHue writes only 0
     * to 15, the result stays in that range.
     */
    public int hue() {
        return field_6011.method_12789(DATA_HUE) & 0xFF;
    }

    public void setHue(int hue) {
        // Only the low four bits survive: 17 becomes 1 and -1 becomes 15.
        field_6011.method_12778(DATA_HUE, (byte) (hue & 0xF));
    }

    public boolean isFrozen() {
        return field_6011.method_12789(DATA_FROZEN);
    }

    /**
     * Stays true after unfreezing or thawing, since only loading writes false.
     */
    public boolean everFrozen() {
        return field_6011.method_12789(DATA_EVER_FROZEN);
    }

    // Flat flight vector. Frozen bullets keep their direction with zero speed.
    public float dirX() { return field_6011.method_12789(DATA_DIR_X); }
    public float dirZ() { return field_6011.method_12789(DATA_DIR_Z); }
    public float speed() { return field_6011.method_12789(DATA_SPEED); }

    public float renderScale() {
        return field_6011.method_12789(DATA_SCALE);
    }

    public DanmakuEntity setRenderScale(float scale) {
        // Goes through DanmakuGeometry.validScale, and the change triggers the box refresh in
        // method_5674.
        field_6011.method_12778(DATA_SCALE, (float) DanmakuGeometry.validScale(scale));
        return this;
    }

    public double hitHalf() {
        // Early entity construction can call collision code before the synced data exists.
        if (field_6011 == null) return DEFAULT_HIT_HALF;
        // FDF size: (sprite radius + 1) times the larger absolute size times 0.0578; radius 7 with
        // sizes 1.5 and 1 gives 8 × 1.5 × 0.0578 ≈ 0.69.
        if (fdfType() > 0) {
            return (FdfData.sprite(fdfType()).radius() + 1)
                    * Math.max(Math.abs(fdfWidth()), Math.abs(fdfHeight()))
                    * 0.0578;
        }
        // Other bullets use the geometry profile for their variant and hue, scaled by the render
        // scale.
        return DanmakuGeometry.profile(variant(), hue()).hitHalf(renderScale());
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // A square of twice the half extent, so width and height both follow hitHalf.
        float side = (float) (hitHalf() * 2.0);
        return class_4048.method_18385(side, side);
    }

    @Override
    protected class_238 method_65341(class_243 position) {
        double half = hitHalf();
        return new class_238(position.field_1352 - half, position.field_1351 - half, position.field_1350 - half,
                position.field_1352 + half, position.field_1351 + half, position.field_1350 + half);
    }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // These three keys determine hitHalf, so dimensions and box are rebuilt whenever one
        // changes on either side.
        if (key == DATA_VARIANT || key == DATA_HUE || key == DATA_SCALE) {
            method_18382();
            method_5857(method_65341(method_73189()));
        }
    }

    @Override
    public void method_48850(List<class_2945.class_7834<?>> values) {
        super.method_48850(values);
        // A batch of synced values can carry the frozen flag and fresh coordinates; snapping here
        // places a frozen bullet at once, before its next tick.
        if (method_73183().method_8608() && isFrozen()) alignFrozenPosition();
    }

    /**
     * Must be called before DATA_FROZEN is set, so a client seeing the flag already has the
     * matching coordinates.
     */
    private void publishFrozenPosition() {
        field_6011.method_12778(DATA_FREEZE_X, Double.doubleToRawLongBits(method_23317()));
        field_6011.method_12778(DATA_FREEZE_Y, Double.doubleToRawLongBits(method_23318()));
        field_6011.method_12778(DATA_FREEZE_Z, Double.doubleToRawLongBits(method_23321()));
    }

    private void alignFrozenPosition() {
        method_5814(
                Double.longBitsToDouble(field_6011.method_12789(DATA_FREEZE_X)),
                Double.longBitsToDouble(field_6011.method_12789(DATA_FREEZE_Y)),
                Double.longBitsToDouble(field_6011.method_12789(DATA_FREEZE_Z))
        );
        this.method_22862();
    }

    @Override
    public boolean method_5640(double distanceSq) {
        // Squared comparison: 128 × 128 = 16384.
        return distanceSq < RENDER_DISTANCE * RENDER_DISTANCE;
    }

    /**
     * Every write of direction and speed passes through here, narrowing both to floats; callers
     * pass unit vectors.
     */
    private void syncMotion(class_243 flatDir, double speed) {
        field_6011.method_12778(DATA_DIR_X, (float) flatDir.field_1352);
        field_6011.method_12778(DATA_DIR_Z, (float) flatDir.field_1350);
        field_6011.method_12778(DATA_SPEED, (float) speed);
    }

    /**
     * @param pos world spawn position
     * @param dir desired horizontal flight direction; any y component is
     *            flattened away and the result is normalized
     */
    public DanmakuEntity setup(class_243 pos, class_243 dir, double speed,
                               DanmakuType variant, int hue, float damage, class_1309 owner) {
        // The frame, Sacred, native and Cirno motions and the emitter settings are cleared, so a
        // reused entity carries none of them over from an earlier setup; spiral, glide, morph,
        // bounce and slowdown settings are left as they are.
        this.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        // A vertical or zero direction has no horizontal part, so flatten falls back to +z.
        class_243 flat = flatten(dir);
        this.baseSpeed = speed;
        setVariant(variant);
        setHue(hue);
        setRenderScale(1.0f);
        // Dimensions and box are rebuilt after the variant, hue and scale are set, so the bullet's
        // size matches its new look.
        method_18382();
        method_5857(method_65341(method_73189()));
        // Reset so a previous finishSpell's unlimited lifetime does not carry over to a reused
        // entity.
        this.maxLife = MAX_LIFE;
        this.originalFrameMotion = null;
        this.sacredMotion = null;
        this.nativeMotion = null;
        field_6011.method_12778(DATA_NATIVE_KIND, 0);
        this.cirnoMotion = null;
        this.cirnoControlled = false;
        field_6011.method_12778(DATA_NATIVE_SPAWN, 0);
        field_6011.method_12778(DATA_FADE, 1f);
        this.maxTravel = -1;
        this.rampTicks = -1;
        this.damage = damage;
        this.owner = owner;
        // Keeping the UUID lets owner checks and lookups work when only the id is available, such
        // as after loading.
        this.ownerId = owner == null ? null : owner.method_5667();
        this.blockEmitterOrigin = null;
        this.blockEmitterFacing = null;
        syncMotion(flat, speed);
        return this;
    }

    public class_1309 owner() {
        return owner;
    }

    /**
     * Sets up the bullet, then lets the {@link SpellSource} apply its own
     * settings.
     */
    public DanmakuEntity setupFrom(class_243 pos, class_243 dir, double speed, DanmakuType variant,
                                   int hue, float damage, SpellSource source) {
        // configure runs after setup, so anything the source sets overrides setup's resets.
        setup(pos, dir, speed, variant, hue, damage, source.owner());
        source.configure(this);
        return this;
    }

    /**
     * Call after setup, which clears both fields. The origin replaces the owner as the distance
     * reference for fade and despawn.
     */
    public void setBlockEmitter(class_243 origin, class_2350 facing) {
        this.blockEmitterOrigin = origin;
        this.blockEmitterFacing = facing;
    }

    /**
     * Only the horizontal centre is used. While a spiral is set and the bullet is not frozen,
     * serverTick calls moveSpiral in place of moveFlat.
     */
    public DanmakuEntity setupSpiral(class_243 center, double spin, double radial) {
        this.spiralCenterX = center.field_1352;
        this.spiralCenterZ = center.field_1350;
        this.spiralSpin = spin;
        this.spiralRadial = radial;
        return this;
    }

    public boolean hasSpiral() {
        return !Double.isNaN(spiralCenterX);
    }

    /**
     * Checked only on the flat path of serverTick, after the move, against the total travelled
     * including any warm-up distance.
     */
    public void adjustAfterDistance(double dist, Runnable action) {
        this.adjustDist = dist;
        this.adjustAction = action;
    }

    public boolean isOwnedBy(UUID playerId) {
        // A bullet without an owner id matches no player.
        return playerId != null && playerId.equals(this.ownerId);
    }

    public DanmakuEntity setNoSlowdown(boolean noSlowdown) {
        this.noSlowdown = noSlowdown;
        return this;
    }

    /**
     * Zero or a negative count turns bouncing off, as canBounceBlocks requires a positive value.
     */
    public DanmakuEntity setBounceBlocks(int maxBounces) {
        this.bounceLeft = maxBounces;
        return this;
    }

    public boolean canBounceBlocks() {
        return bounceLeft > 0;
    }

    public DanmakuEntity setPassThroughFacing(boolean value) {
        this.passThroughFacing = value;
        return this;
    }

    public boolean passesThroughFacing() {
        return passThroughFacing;
    }

    /**
     * Returns the block emitter's facing first, otherwise the horizontal facing derived from a
     * player owner's rotation.
     */
    private class_2350 facingOfOwner() {
        if (blockEmitterFacing != null) return blockEmitterFacing;
        // Only players give a facing; an owner that is another kind of living entity gives none.
        class_1657 player = owner instanceof class_1657 p ? p
                : ownerId != null ? method_73183().method_18470(ownerId) : null;
        // A removed or unknown player yields no facing, and bounceOffBlocks then applies no
        // pass-through rule.
        if (player == null || player.method_31481()) return null;
        return class_2350.method_10150(player.method_36454());
    }

    /**
     * The ramp runs while life is at most rampTicks, counted from spawn, not from this call.
     * Example: ticks 10, dv 0.01, speed 0.2 at spawn gives 10 applications and a final speed of
     * 0.3. Speed never goes below zero.
     */
    public DanmakuEntity linearSpeedDelta(int ticks, double dvPerTick, double dAnglePerTick) {
        this.rampTicks = Math.max(1, ticks);
        this.rampDv = dvPerTick;
        this.rampDAngle = dAnglePerTick;
        return this;
    }

    public boolean hasSpeedRamp() {
        return rampTicks > 0;
    }

    public DanmakuEntity setMaxTravel(double blocks) {
        this.maxTravel = blocks;
        return this;
    }

    /**
     * Arm the decelerate-then-turn script. The deceleration interpolates
     * from the current speed; the turn and endSpeed are applied together
     * at the end.
     */
    public DanmakuEntity glide(int ticks, double turnRad, double endSpeed) {
        // At least 1, so applyGlide never divides by zero.
        this.glideTicks = Math.max(1, ticks);
        this.glideStartSpeed = speed();
        this.glideTurnRad = turnRad;
        this.glideEndSpeed = endSpeed;
        return this;
    }

    public boolean hasGlide() {
        return glideTicks > 0;
    }

    /** Morph sequence at render scale 1. */
    public DanmakuEntity setMorphSequence(int decelTicks, int waitBefore, DanmakuType morphedType,
                                          int morphedHue, int waitAfter, double turnRad,
                                          double relaunchSpeed) {
        return setMorphSequence(decelTicks, waitBefore, morphedType, morphedHue, 1f,
                waitAfter, turnRad, relaunchSpeed);
    }

    /**
     * Starts phase 0 at once and captures the current synced speed as the deceleration start. The
     * deceleration length is at least 1 and the waits are at least 0.
     */
    public DanmakuEntity setMorphSequence(int decelTicks, int waitBefore, DanmakuType morphedType,
                                          int morphedHue, float morphedScale, int waitAfter,
                                          double turnRad, double relaunchSpeed) {
        this.morphDecelTicks = Math.max(1, decelTicks);
        this.morphDecelStartSpeed = speed();
        this.morphWaitBefore = Math.max(0, waitBefore);
        this.morphWaitAfter = Math.max(0, waitAfter);
        this.morphType = morphedType;
        this.morphHue = morphedHue;
        this.morphScale = morphedScale;
        this.morphTurnRad = turnRad;
        this.morphRelaunchSpeed = relaunchSpeed;
        this.morphPhase = 0;
        this.morphTimer = 0;
        return this;
    }

    public boolean hasMorphSequence() {
        // True during phases 0 to 2; after relaunch (phase 3) it turns false, and the slowdown
        // rule applies again.
        return morphPhase >= 0 && morphPhase < 3;
    }

    /** Direct speed command, keeping the current direction. */
    public void setSpeed(double speed) {
        syncMotion(new class_243(dirX(), 0, dirZ()), speed);
    }

    public void finishSpell() {
        // An already removed bullet is left as it is.
        if (method_31481()) return;
        // Stationary bullets end with the spell; moving ones fly on.
        if (isStationary()) {
            method_31472();
            return;
        }
        // Without the external clock, serverTick steps a Cirno bullet three frames per tick.
        cirnoControlled = false;
        // No lifetime cap for bullets that keep flying.
        maxLife = Integer.MAX_VALUE;
    }

    public boolean isStationary() {
        // Special kind 28 counts as moving until its turn delay has passed.
        if (cirnoMotion != null && cirnoMotion.specialKind == 28
                && cirnoMotion.timer < cirnoMotion.turnInterval + 182) return false;
        // A Cirno bullet is judged by its own per-frame velocity; any other bullet by the synced
        // speed, which freezing sets to zero.
        return cirnoMotion != null
                ? Math.hypot(cirnoMotion.vx, cirnoMotion.vy) <= 1e-9
                : speed() <= 1e-9;
    }

    private boolean expiredLifetime() {
        // Both must hold, so a moving bullet outlives any lifetime.
        return life >= maxLife && isStationary();
    }

    /** Lifetime after which a stationary bullet is removed. */
    public DanmakuEntity setLifetime(int ticks) {
        // At least 1, so the cap is never zero or negative.
        maxLife = Math.max(1, ticks);
        return this;
    }

    /**
     * Attach a frame motion and apply its warm-up displacement at once.
     */
    public DanmakuEntity setOriginalFrameMotion(HouraiPattern.Motion motion, int warmupFrames) {
        // The warm-up distance is added along the current synced direction in one jump with no
        // collision sweep, so call this after setup has set the direction.
        this.originalFrameMotion = motion;
        double distance = motion.advance(Math.max(0, warmupFrames));
        method_5814(method_23317() + dirX() * distance, method_23318(), method_23321() + dirZ() * distance);
        travelled += distance;
        return this;
    }

    public DanmakuEntity setSacredMotion(SacredPattern.Motion motion, int warmupFrames) {
        this.sacredMotion = motion;
        class_243 start = method_73189();
        // Like the frame motion warm-up, but speed becomes base × 3 for three frames per tick. The
        // collision sweep starts collisionOffset along the direction from the pre-warm-up
        // position.
        double distance = motion.advance(Math.max(0, warmupFrames));
        field_6011.method_12778(DATA_NATIVE_SPAWN, motion.spawnRemaining);
        method_5814(method_23317() + dirX() * distance, method_23318(), method_23321() + dirZ() * distance);
        travelled += distance;
        setSpeed(motion.base * 3.0);
        if (motion.collidable) collideWithTargets(start.method_1031(
                dirX() * motion.collisionOffset, 0, dirZ() * motion.collisionOffset));
        return this;
    }

    public DanmakuEntity setCirnoMotion(CirnoBulletMotion motion) {
        // Marks the bullet as driven by an external clock, so serverTick stops stepping it.
        // Recording the tick start lets finishCirnoTick work even before the first begin call.
        this.cirnoMotion = motion;
        this.cirnoControlled = true;
        field_6011.method_12778(DATA_NATIVE_KIND, motion.nativeKind());
        field_6011.method_12778(DATA_NATIVE_SPAWN, motion.spawnRemaining);
        beginCirnoTick();
        return this;
    }

    public void beginCirnoTick() {
        cirnoTickStart = method_73189();
    }

    /** One frame of one Cirno shot program. */
    public boolean advanceCirnoFrame() {
        // Returns whether the frame could collide; a missing motion, a removed bullet or a frozen
        // one returns false without moving.
        if (cirnoMotion == null || method_31481() || isFrozen()) return false;
        class_243 start = method_73189();
        // Turn mode 128 passes demarcationAim so the program can aim at the nearest player during
        // its turn.
        CirnoBulletMotion.Step step = cirnoMotion.turnMode == 128
                ? cirnoMotion.step(this::demarcationAim) : cirnoMotion.step();
        // Converts the program's step values into world offsets; the same factor times three
        // converts per-frame velocity into per-tick speed.
        final double px = 0.0578;
        // Only special kinds 6 and 10 bounce. A bounce replaces this frame's movement: the
        // motion is reflected about the new direction and the bullet stays put.
        if ((cirnoMotion.specialKind == 6 || cirnoMotion.specialKind == 10)
                && canBounceBlocks()) {
            // The direction is synced from the program's angle first, so bounceOffBlocks flips the
            // components of the current heading.
            syncMotion(fromAngle(cirnoMotion.angle),
                    Math.hypot(cirnoMotion.vx, cirnoMotion.vy) * px * 3.0);
            if (bounceOffBlocks(step.dx() * px, step.dy() * px)) {
                // The program is reflected to the angle of the flipped direction, keeping its own
                // state in line with the synced heading.
                cirnoMotion.reflect(Math.atan2(dirZ(), dirX()));
                return true;
            }
        }
        // Only x and z change; the bullet keeps its height.
        method_5814(start.field_1352 + step.dx() * px, start.field_1351, start.field_1350 + step.dy() * px);
        travelled += Math.hypot(step.dx(), step.dy()) * px;
        field_6011.method_12778(DATA_NATIVE_SPAWN, cirnoMotion.spawnRemaining);
        if (step.collidable()) {
            // The sweep starts at the step's prefix offset, so only the rest of the step's path is
            // tested.
            collideWithTargets(start.method_1031(step.prefixX() * px, 0, step.prefixY() * px));
        }
        return step.collidable();
    }

    /**
     * Needs beginCirnoTick earlier in the same tick. It publishes the program's heading and speed
     * and the tick's whole displacement for the client.
     */
    public void finishCirnoTick() {
        class_243 d = method_73189().method_1020(cirnoTickStart);
        syncMotion(fromAngle(cirnoMotion.angle),
                Math.hypot(cirnoMotion.vx, cirnoMotion.vy) * 0.0578 * 3.0);
        field_6011.method_12778(DATA_NATIVE_STEP_X, (float) d.field_1352);
        field_6011.method_12778(DATA_NATIVE_STEP_Z, (float) d.field_1350);
    }

    /**
     * The reference point is the block emitter, the shooter, or the bullet itself, in that order.
     * The nearest living non-spectator player other than the owner gives the angle, measured from
     * the bullet. Without one, it falls back to the block facing, the shooter's facing, then the
     * program's current angle.
     */
    private double demarcationAim() {
        class_1309 shooter = owner != null ? owner
                : ownerId == null ? null : method_73183().method_18470(ownerId);
        class_243 source = blockEmitterOrigin != null ? blockEmitterOrigin
                : shooter != null ? shooter.method_73189() : method_73189();
        class_1657 nearest = null;
        double nearestDistSq = Double.POSITIVE_INFINITY;
        // Nearest other living, non-spectator player to the source.
        for (class_1657 p : method_73183().method_18456()) {
            if (p.method_5667().equals(ownerId) || !p.method_5805() || p.method_31481()
                    || p.method_7325()) continue;
            double distSq = p.method_73189().method_1025(source);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = p;
            }
        }
        // atan2(dz, dx) matches fromAngle, so the returned angle can be fed back as a heading.
        if (nearest != null) return Math.atan2(
                nearest.method_23321() - method_23321(), nearest.method_23317() - method_23317());
        if (blockEmitterFacing != null) return Math.atan2(
                blockEmitterFacing.method_10165(), blockEmitterFacing.method_10148());
        return shooter != null ? DanmakuEntity.facingAngle(shooter) : cirnoMotion.angle;
    }

    /**
     * True for special kind 7 while its speed is exactly zero, which is the state
     * releaseStageSixTrail waits for.
     */
    public boolean waitingStageSixTrail() {
        return cirnoMotion != null && cirnoMotion.specialKind == 7
                && cirnoMotion.speed == 0.0;
    }

    public void releaseStageSixTrail(double angle) {
        if (!waitingStageSixTrail()) return;
        cirnoMotion.releaseStageSix(angle);
        // A released trail bullet switches to hue 2.
        setHue(2);
    }

    /** Freeze a native Cirno simulation while preserving its exact state. */
    public void freezeCirno() {
        // Coordinates are published before the frozen flag so the client can snap at once. The
        // medium variant turns into the ring variant, and the hue is set to 15.
        if (cirnoMotion == null || method_31481()) return;
        publishFrozenPosition();
        if (variant() == DanmakuType.EOSD_MEDIUM) setVariant(DanmakuType.EOSD_RING);
        cirnoMotion.freeze();
        setHue(15);
        field_6011.method_12778(DATA_FROZEN, true);
        field_6011.method_12778(DATA_EVER_FROZEN, true);
    }

    /**
     * Pause or resume a Cirno bullet without changing its motion state.
     */
    public void setClockPaused(boolean paused) {
        // Freezes only the synced flag and step; the program's state stays untouched, and the
        // zeroed step stops the client from drifting.
        if (cirnoMotion == null || method_31481()) return;
        if (paused) publishFrozenPosition();
        field_6011.method_12778(DATA_FROZEN, paused);
        field_6011.method_12778(DATA_NATIVE_STEP_X, 0f);
        field_6011.method_12778(DATA_NATIVE_STEP_Z, 0f);
    }

    /**
     * Release a frozen Cirno bullet toward the given angle.
     */
    public void thawCirno(double angle) {
        if (cirnoMotion == null || method_31481()) return;
        // Leaves DATA_EVER_FROZEN set; the program picks up its new heading from the given angle.
        cirnoMotion.thaw(angle);
        setHue(15);
        field_6011.method_12778(DATA_FROZEN, false);
    }

    public DanmakuEntity setNativeMotion(NativeBulletMotion motion, int frames) {
        // The frames run at once as a warm-up, with collisions, morphs and turn sounds, before the
        // first server tick.
        this.nativeMotion = motion;
        field_6011.method_12778(DATA_NATIVE_KIND, motion.kind);
        advanceNative(frames);
        return this;
    }

    /**
     * Steps the native program frame by frame, applying appearance changes, moving by each step
     * and sweeping collidable steps. The loop stops early once the bullet is removed, for example
     * after a hit. The synced speed is the length of the whole tick's displacement: three frames
     * of (0.1, 0) give speed 0.3 and step x 0.3.
     */
    private void advanceNative(int frames) {
        class_243 tickStart = method_73189();
        for (int i = 0; i < frames && !method_31481(); i++) {
            class_243 start = method_73189();
            NativeBulletMotion.Step step = nativeMotion.step();
            // Applied on every frame for which morphed() reports true, not only on the first.
            if (nativeMotion.morphed()) {
                setVariant(DanmakuType.IN_RICE);
                setHue(nativeMotion.afterHue);
            }
            if (nativeMotion.forcedType != null) {
                // One-shot appearance override.
                setVariant(nativeMotion.forcedType);
                setHue(nativeMotion.forcedHue);
                // Cleared after use, so later frames do not reapply it over other changes.
                nativeMotion.forcedType = null;
            }
            field_6011.method_12778(DATA_NATIVE_SPAWN, nativeMotion.spawnRemaining);
            if (nativeMotion.kind == 11) {
                field_6011.method_12778(DATA_FIRE_FRAME, Math.max(0, nativeMotion.age - 30));
            }
            // Height is kept; only the horizontal step is applied.
            method_5814(start.field_1352 + step.dx(), start.field_1351, start.field_1350 + step.dz());
            travelled += Math.hypot(step.dx(), step.dz());
            // The sweep starts at the step's spawn offset from the frame's start position.
            if (step.collidable()) collideWithTargets(start.method_1031(step.spawnDx(), 0, step.spawnDz()));
            // Play the turn sound at most once per level tick.
            if (step.turnSound() && !Objects.equals(
                    NATIVE_SOUND_TICKS.get(method_73183()), method_73183().method_75260())) {
                NATIVE_SOUND_TICKS.put(method_73183(), method_73183().method_75260());
                ModSounds.play(method_73183(), method_23317(), method_23318(), method_23321(),
                        ModSounds.APOLLO_TURN, class_3419.field_15248, 0.3f, 1.0f);
            }
        }
        class_243 displacement = method_73189().method_1020(tickStart);
        // The heading comes from the program's final angle, while the speed comes from the net
        // displacement, so the two can differ when the program turned during the tick.
        syncMotion(fromAngle(nativeMotion.angle), displacement.method_37267());
        field_6011.method_12778(DATA_NATIVE_STEP_X, (float) displacement.field_1352);
        field_6011.method_12778(DATA_NATIVE_STEP_Z, (float) displacement.field_1350);
    }

    @Override
    public void method_5773() {
        // The side check decides the simulation: the server owns motion and hits, the client only
        // replays.
        super.method_5773();
        if (method_73183().method_8608()) clientTick();
        else serverTick();
    }

    private void serverTick() {
        // Raised before any check, so a threshold like FLY_TICKS counts the current tick.
        life++;
        // Uses the position from the end of the last tick, so the fade lags the movement by one
        // tick.
        updateFade();

        if (fdfControlled) {
            // Externally driven FDF bullets are only removed for range here; their movement and
            // collisions happen in advanceFdf.
            if (tooFarFromOwner()) method_31472();
            return;
        }
        if (fdfType() > 0) {
            method_31472();   // an FDF bullet without a driver must not drift
            return;
        }
        if (cirnoMotion != null) {
            // Special kinds 25 and 26 are unpaused once no external clock drives them.
            if (!cirnoControlled && (cirnoMotion.specialKind == 25
                    || cirnoMotion.specialKind == 26) && isFrozen()) setClockPaused(false);
            if (!cirnoControlled) {
                // Without an external clock, advance three frames per tick.
                beginCirnoTick();
                for (int i = 0; i < 3 && !method_31481(); i++) advanceCirnoFrame();
                finishCirnoTick();
            }
            // Checked every tick, including frozen and externally driven ones.
            if (expiredLifetime() || tooFarFromOwner()) method_31472();
            return;
        }
        if (nativeMotion != null) {
            if (!isFrozen()) advanceNative(3);
            else {
                field_6011.method_12778(DATA_NATIVE_STEP_X, 0f);
                field_6011.method_12778(DATA_NATIVE_STEP_Z, 0f);
            }
            if (expiredLifetime() || tooFarFromOwner()) method_31472();
            return;
        }
        if (sacredMotion != null && !isFrozen()) {
            // The program's three-frame distance becomes the per-tick speed for the flat move
            // below.
            setSpeed(sacredMotion.advance(3));
            field_6011.method_12778(DATA_NATIVE_SPAWN, sacredMotion.spawnRemaining);
        }
        if (originalFrameMotion != null && !isFrozen()) {
            setSpeed(originalFrameMotion.advance(3));
        }

        if (variant() == DanmakuType.ORB) {
            // Orbs that were frozen once accelerate again after thawing.
            if (!isFrozen() && everFrozen()) applyThawAccel();
        } else if (!noSlowdown && variant() != DanmakuType.PELLET
                && variant() != DanmakuType.BALL && !slowed && life >= FLY_TICKS) {
            // Other bullets start slowing after FLY_TICKS.
            slowed = true;
        }

        // A frozen bullet keeps its zero speed, and a running morph sequence sets its own speed.
        if (slowed && !isFrozen() && !hasMorphSequence()) applySlowdown();
        if (hasGlide() && !isFrozen()) applyGlide();
        if (hasMorphSequence() && !isFrozen()) advanceMorph();
        // Applied only while life is still within rampTicks.
        if (hasSpeedRamp() && life <= rampTicks && !isFrozen()) applySpeedRamp();

        // Recorded before moving, so the sweep covers this tick's path.
        class_243 collisionStart = method_73189();
        if (hasSpiral() && !isFrozen()) moveSpiral();
        else moveFlat();

        if (adjustAction != null && travelled >= adjustDist) {
            Runnable action = adjustAction;
            // Cleared before running, so the action may arm a new one through adjustAfterDistance.
            adjustAction = null;   // one-shot
            action.run();
        }

        // Removal comes before collision, so a bullet that left range this tick hits nothing.
        if (expiredLifetime() || tooFarFromOwner()) {
            method_31472();
            return;
        }

        if (sacredMotion != null) {
            if (!sacredMotion.collidable) return;
            // The offset only applies while moving; a frozen Sacred bullet is tested from its own
            // position.
            double offset = isFrozen() ? 0 : sacredMotion.collisionOffset;
            collisionStart = collisionStart.method_1031(dirX() * offset, 0, dirZ() * offset);
        }
        collideWithTargets(collisionStart);
    }

    /**
     * The travel limit comes first. Without an owner or emitter position, travelled distance
     * stands in: an ownerless bullet is removed once it has covered more than 30 blocks. Otherwise
     * the horizontal distance to the reference must exceed the despawn limit.
     */
    private boolean tooFarFromOwner() {
        // A travel limit set by setMaxTravel ends the flight once it is covered.
        if (maxTravel >= 0 && travelled >= maxTravel) return true;
        double limit = despawnLimit();
        double distance = distanceToOwner();
        if (Double.isNaN(distance)) return travelled >= MAX_RANGE;
        return distance > limit;
    }

    /**
     * FDF bullets get their visual radius added, so a large sprite leaves the field only after it
     * is fully out of range.
     */
    private double despawnLimit() {
        return MAX_RANGE + (fdfType() > 0 ? fdfVisualRadius() : 0.0);
    }

    /**
     * Horizontal distance only. The block emitter's origin wins over the owner; the owner is
     * looked up by UUID only on a server level. NaN means no reference is known.
     */
    private double distanceToOwner() {
        double dx, dz;
        if (blockEmitterOrigin != null) {
            dx = method_23317() - blockEmitterOrigin.field_1352;
            dz = method_23321() - blockEmitterOrigin.field_1350;
        } else {
            class_1309 shooter = owner;
            if (shooter == null && ownerId != null && method_73183() instanceof class_3218 server) {
                shooter = server.method_18470(ownerId);
            }
            if (shooter == null) return Double.NaN;
            dx = method_23317() - shooter.method_23317();
            dz = method_23321() - shooter.method_23321();
        }
        return Math.sqrt(dx * dx + dz * dz);
    }

    private void updateFade() {
        double distance = distanceToOwner();
        // Without a reference, the last published fade stays.
        if (Double.isNaN(distance)) return;
        // With a limit of 30: distance 28.5 gives (30 − 28.5) / 3 = 0.5; distance 26 gives 1.33,
        // clamped to 1; anything past 30 gives 0.
        float fade = (float) Math.clamp(
                (despawnLimit() - distance) / FADE_BLOCKS, 0.0, 1.0);
        field_6011.method_12778(DATA_FADE, fade);
    }

    private void applySpeedRamp() {
        // Speed is floored at zero; the turn goes through rotateVelocity, which on a spiral
        // changes the spin instead.
        setSpeed(Math.max(0.0, speed() + rampDv));
        rotateVelocity(rampDAngle);
    }

    private void applyGlide() {
        if (glideDone) return;
        // Uses life since spawn: start speed 0.4 and glideTicks 20 give 0.4 × (1 − 5 / 20) = 0.3
        // at life 5, then the turn and end speed apply at life 20.
        if (life >= glideTicks) {
            glideDone = true;
            rotateVelocity(glideTurnRad);               // turn applied, then...
            setSpeed(glideEndSpeed);                     // ...speed set
        } else {
            setSpeed(glideStartSpeed * (1.0 - (double) life / glideTicks));
        }
    }

    /**
     * Runs one phase step per unfrozen tick. With deceleration D, the bullet stops on tick D. It
     * changes look after max(waitBefore, 1) more ticks and relaunches after max(waitAfter, 1)
     * more, since each wait checks after incrementing. With D = 10 and both waits 0, it relaunches
     * on tick 12 of the sequence.
     */
    private void advanceMorph() {
        switch (morphPhase) {
            case 0 -> {
                morphTimer++;
                if (morphTimer >= morphDecelTicks) {
                    setSpeed(0.0);
                    morphPhase = 1;
                    morphTimer = 0;
                } else {
                    // Linear deceleration: start 0.3, D = 10, timer 4 gives 0.3 × 0.6 = 0.18.
                    setSpeed(morphDecelStartSpeed * (1.0 - (double) morphTimer / morphDecelTicks));
                }
            }
            case 1 -> {
                morphTimer++;
                if (morphTimer >= morphWaitBefore) {
                    // The look change also rebuilds the hitbox through method_5674, since variant,
                    // hue and scale all feed hitHalf.
                    setVariant(morphType);
                    setHue(morphHue);
                    setRenderScale(morphScale);
                    morphPhase = 2;
                    morphTimer = 0;
                }
            }
            case 2 -> {
                morphTimer++;
                if (morphTimer >= morphWaitAfter) {
                    rotateVelocity(morphTurnRad);
                    setSpeed(morphRelaunchSpeed);
                    morphPhase = 3;
                }
            }
            // Phase 3 and the disabled value -1 do nothing.
            default -> {}
        }
    }

    /** Freeze this bullet in place. */
    public void applyFreeze() {
        // Repeated calls are ignored, so the published frozen position stays the one from the
        // first call.
        if (isFrozen()) return;
        publishFrozenPosition();
        field_6011.method_12778(DATA_FROZEN, true);
        field_6011.method_12778(DATA_EVER_FROZEN, true);
        // The direction is kept and the speed zeroed, which isStationary reads as stopped.
        syncMotion(new class_243(dirX(), 0, dirZ()), 0.0);
    }

    public void applyUnfreeze() {
        if (!isFrozen()) return;
        field_6011.method_12778(DATA_FROZEN, false);
        // A newly drawn direction with zero speed.
        double angle = field_5974.method_43058() * Math.PI * 2.0;
        syncMotion(new class_243(Math.cos(angle), 0, Math.sin(angle)), 0.0);
    }

    /** Multiply the current speed. */
    public void multiplySpeed(double mul) {
        // Frozen bullets keep their zero speed.
        if (isFrozen()) return;
        if (hasSpiral()) {
            // Scaling both rates keeps the spiral's shape.
            spiralSpin *= mul;
            spiralRadial *= mul;
            return;
        }
        syncMotion(new class_243(dirX(), 0, dirZ()), speed() * mul);
    }

    /** Rotate the velocity direction by an angle. */
    public void rotateVelocity(double rad) {
        // A frozen bullet keeps its heading, so later unfreezing does not reveal a turn.
        if (isFrozen()) return;
        if (hasSpiral()) {
            // Tangent rotation is applied to the angular rate, not to
            // the direct flight direction.
            spiralSpin *= 1.0 + Math.tan(rad);
            return;
        }
        // Rotation in the x-z plane: π/2 turns (1, 0) into (0, 1), matching fromAngle's angle
        // direction.
        double c = Math.cos(rad), s = Math.sin(rad);
        double nx = dirX() * c - dirZ() * s;
        double nz = dirX() * s + dirZ() * c;
        syncMotion(new class_243(nx, 0, nz), speed());
    }

    private void applyThawAccel() {
        // Accelerate up to THAW_MAX_SPEED.
        double next = Math.min(speed() + THAW_ACCEL, THAW_MAX_SPEED);
        syncMotion(new class_243(dirX(), 0, dirZ()), next);
    }

    private void applySlowdown() {
        // Normalize the direction but decelerate the real entity speed.
        double len = Math.sqrt(dirX() * dirX() + dirZ() * dirZ());
        if (len < 1e-6) return;
        // Example: 0.2 × 0.94 = 0.188, unless 18 percent of baseSpeed is higher.
        double next = Math.max(speed() * SLOW_FACTOR, baseSpeed * SLOW_FLOOR);
        syncMotion(new class_243(dirX() / len, 0, dirZ() / len), next);
    }

    /**
     * Runs on both sides. Only the server tries bounces and adds to travelled, so the client
     * repeats the same straight step without changing game state.
     */
    private void moveFlat() {
        double vx = dirX() * speed();
        double vz = dirZ() * speed();
        double dist = Math.sqrt(vx * vx + vz * vz);
        // A stopped bullet skips both bounce and move, so it cannot bounce while still.
        if (dist <= 1.0e-6) {
            return;
        }

        if (!method_73183().method_8608() && canBounceBlocks()
                && bounceOffBlocks(vx, vz)) {
            return;
        }

        method_5814(method_23317() + vx, method_23318(), method_23321() + vz);
        if (!method_73183().method_8608()) {
            travelled += dist;
        }
    }

    /**
     * Returns true after reflecting the direction. Each axis is probed separately, x at x + vx and
     * z at z + vz, so hitting a wall face flips only that axis: (0.6, 0.8) with hitX becomes
     * (-0.6, 0.8). Bullets in unloaded chunks or already inside a bounce block are not reflected
     * and keep moving.
     */
    private boolean bounceOffBlocks(double vx, double vz) {
        if (!method_73183().method_22340(class_2338.method_49637(method_23317(), method_23318(), method_23321()))
                || isBounceBlock(method_23317(), method_23321())) {
            return false;
        }

        boolean hitX = isBounceBlock(method_23317() + vx, method_23321());
        boolean hitZ = isBounceBlock(method_23317(), method_23321() + vz);
        if (passThroughFacing) {
            var f = facingOfOwner();
            if (f != null) {
                int fx = f.method_10148(), fz = f.method_10165();
                // Blocks ahead along the owner's facing are ignored, letting shots leave through
                // walls in the direction they were fired.
                if (fx != 0 && vx * fx > 0) hitX = false;  // moving along the owner's facing
                if (fz != 0 && vz * fz > 0) hitZ = false;
            }
        }
        if (!hitX && !hitZ) {
            return false;
        }
        // Hits are detected first, so a bullet with no bounces left reports no bounce and moves
        // on.
        if (bounceLeft <= 0) {
            return false;
        }

        bounceLeft--;
        double nx = hitX ? -dirX() : dirX();
        double nz = hitZ ? -dirZ() : dirZ();
        double len = Math.sqrt(nx * nx + nz * nz);
        if (len > 1.0e-6) {
            syncMotion(new class_243(nx / len, 0, nz / len), speed());
        }
        return true;
    }

    private boolean isBounceBlock(double x, double z) {
        // Probes at the bullet's own height only.
        class_2338 pos = class_2338.method_49637(x, method_23318(), z);
        if (!method_73183().method_22340(pos)) {
            return false;
        }
        class_2680 state = method_73183().method_8320(pos);
        // Air never bounces.
        if (state.method_26215()) {
            return false;
        }
        // Excluded block types and emitters never bounce; other solid full blocks do.
        if (state.method_26204() instanceof class_2213
                || state.method_26204() instanceof class_8923
                || state.method_26204() instanceof EnemyEmitterBlock) {
            return false;
        }
        return state.method_26234(method_73183(), pos) && state.method_26225();
    }

    /**
     * Steps in polar coordinates around the centre. The radius changes by spiralRadial, floored at
     * 0.2, and the angle by spiralSpin / r. Example: r = 2, spin 0.2, radial -0.05 gives +0.1 rad
     * and a radius of 1.95. The chord to the new point is synced as direction and speed, which the
     * client's moveFlat follows.
     */
    private void moveSpiral() {
        double dx = method_23317() - spiralCenterX;
        double dz = method_23321() - spiralCenterZ;
        double r = Math.sqrt(dx * dx + dz * dz);
        if (r < 1.0e-4) {
            r = 1.0e-4;   // never start exactly on the center (undefined angle)
        }
        double phi = Math.atan2(dz, dx);
        // The 0.2 floor keeps an inward spiral orbiting instead of collapsing into its centre.
        double r2 = Math.max(0.2, r + spiralRadial);
        double phi2 = phi + spiralSpin / r;

        double nx = spiralCenterX + Math.cos(phi2) * r2;
        double nz = spiralCenterZ + Math.sin(phi2) * r2;

        double vx = nx - method_23317();
        double vz = nz - method_23321();
        double len = Math.sqrt(vx * vx + vz * vz);
        // A zero-length step keeps the previous synced motion.
        if (len < 1.0e-6) {
            return;
        }

        syncMotion(new class_243(vx / len, 0, vz / len), len);
        method_5814(nx, method_23318(), nz);
        travelled += len;
    }

    /**
     * Cases are checked in order: frozen, FDF, native step replay, then plain flat motion.
     */
    private void clientTick() {
        // Frozen bullets snap to the exact synced position.
        if (isFrozen()) {
            alignFrozenPosition();
            return;
        }
        if (fdfType() > 0) {
            // Interpolate toward the server position across the tick.
            method_66233().method_66271();
            return;
        }
        if (nativeKind() > 0) {
            // Adds the server's last tick displacement; the values stay until the server publishes
            // new ones.
            method_5814(method_23317() + field_6011.method_12789(DATA_NATIVE_STEP_X),
                    method_23318(), method_23321() + field_6011.method_12789(DATA_NATIVE_STEP_Z));
            return;
        }
        moveFlat();
    }

    /**
     * Server-only swept collision from start to the current position, so
     * fast bullets do not tunnel through small entities.
     */
    private void collideWithTargets(class_243 start) {
        final double half = hitHalf();

        // Never hit the owner.
        UUID ownerUuid = this.ownerId;
        class_243 end = method_73189();
        class_238 current = method_65341(end);
        // The start and end boxes are merged and inflated by HIT_INFLATE as a broad phase; the
        // exact test happens per candidate below.
        class_238 sweep = method_65341(start).method_991(current).method_1014(HIT_INFLATE);
        // The box work above runs on both sides, but only a server level goes on to query and
        // damage targets.
        if (!(this.method_73183() instanceof class_3218 server)) return;
        // Only living, alive candidates pass the filter, and the owner is excluded by UUID.
        List<class_1309> targets = this.method_73183().method_8390(
                class_1309.class,
                sweep,
                e -> e.method_5805()
                        && e.method_5863()
                        && (ownerUuid == null || !e.method_5667().equals(ownerUuid))
        );

        // A player with the top-down hitbox enabled can be hit through a box that the broad-phase
        // query does not find, so such players are added when their own hitbox meets the sweep.
        for (class_1657 player : server.method_18456()) {
            if (!TopDownHitboxState.isEnabled(player)
                    || !player.method_5805() || !player.method_5863()
                    || (ownerUuid != null && player.method_5667().equals(ownerUuid))
                    || targets.contains(player)) continue;
            if (PlayerHitbox.of(player).method_994(sweep)) targets.add(player);
        }

        class_1309 target = null;
        for (class_1309 candidate : targets) {
            class_238 box = PlayerHitbox.hitboxOf(candidate);
            // Vertical overlap is checked only against the box at the end position.
            if (current.field_1325 < box.field_1322 || current.field_1322 > box.field_1325) continue;
            // An FDF bullet against a top-down player uses the body-space test. All other cases
            // test the start-to-end segment in x-z against the target box grown by the bullet's
            // half extent. Example: half 0.3 and a box from x 0 to 0.6 make the target span -0.3
            // to 0.9.
            final boolean hit = fdfType() > 0 && fdfFrameBody != null
                            && candidate instanceof class_1657 hitPlayer
                            && TopDownHitboxState.isEnabled(hitPlayer)
                            ? fdfHitsPlayer(candidate, end)
                    : DanmakuGeometry.segmentIntersects(start.field_1352, start.field_1350,
                    end.field_1352, end.field_1350,
                    box.field_1323 - half, box.field_1321 - half, box.field_1320 + half, box.field_1324 + half);
            if (hit) {
                target = candidate;
                // The first candidate that passes is the only one damaged in this call.
                break;
            }
        }
        if (target == null) return;

        // A player owner makes the damage count as that player's attack; any other owner uses the
        // other level damage source.
        class_1282 source = owner instanceof class_1657 player
                ? server.method_48963().method_48802(player)
                : server.method_48963().method_48831();
        // If the target refuses the damage, there is no sound and the bullet stays.
        if (!target.method_64397(server, source, this.damage)) return;

        ModSounds.play(server, target.method_23317(), target.method_23318(), target.method_23321(),
                ModSounds.DANMAKU_HIT, class_3419.field_15248, 0.35f, 1.0f);
        // The bullet is removed after a hit unless it is an FDF body with flag bit 4.
        if (fdfType() == 0 || (fdfFlags() & 4) == 0) method_31472();
    }

    /**
     * Moves the player's position into the body's frame. It takes the offset from the bullet's end
     * position, rotates it by the frame rotation, divides by 0.0578, and adds the body's position.
     * Then FdfCollision.reimuHit gets the body's previous and current positions, its sizes, sprite
     * radius and v[8], plus the player's half width in the same units.
     */
    private boolean fdfHitsPlayer(class_1309 candidate, class_243 end) {
        FdfPattern.Body b = fdfFrameBody;
        double x = candidate.method_23317() - end.field_1352, z = candidate.method_23321() - end.field_1350;
        double c = Math.cos(fdfFrameRotation), s = Math.sin(fdfFrameRotation);
        double px = b.x + (x * c + z * s) / 0.0578;
        double py = b.y + (-x * s + z * c) / 0.0578;
        return FdfCollision.reimuHit(b.previousX, b.previousY, b.x, b.y,
                px, py, b.v[2], b.v[3], FdfData.sprite(b.type()).radius(),
                b.v[8], PlayerHitbox.halfWidth() / 0.0578, -fdfFrameRotation);
    }

    @Override
    protected void method_5652(class_11372 output) {
        output.method_71465("FdfType", fdfType());
        output.method_71464("FdfW", fdfWidth());
        output.method_71464("FdfH", fdfHeight());
        output.method_71464("FdfAlpha", fdfAlpha());
        output.method_71465("FdfColor", fdfColor());
        output.method_71465("FdfFlags", fdfFlags());
        // Emitter fields are written only when an origin exists; the load method detects them
        // through the facing entry.
        if (blockEmitterOrigin != null) {
            output.method_71463("EmitterX", blockEmitterOrigin.field_1352);
            output.method_71463("EmitterY", blockEmitterOrigin.field_1351);
            output.method_71463("EmitterZ", blockEmitterOrigin.field_1350);
            output.method_71469("EmitterFacing", blockEmitterFacing.method_10151());
        }
        output.method_71462("Variant", variant().id);
        output.method_71462("Hue", (byte) hue());
        output.method_71472("Frozen", isFrozen());
        output.method_71472("EverFrozen", everFrozen());
        output.method_71465("Life", life);
        output.method_71465("MaxLife", maxLife);
        // Only the UUID is saved; the owner reference itself is rebuilt on demand by level
        // lookups.
        if (ownerId != null) output.method_71469("Owner", ownerId.toString());
        output.method_71463("DirX", dirX());
        output.method_71463("DirZ", dirZ());
        output.method_71464("Speed", speed());
        if (cirnoMotion != null) {
            output.method_71465("StageSixKind", cirnoMotion.specialKind);
            output.method_71465("DemarcationTurnMode", cirnoMotion.turnMode);
            output.method_71465("DemarcationTurnInterval", cirnoMotion.turnInterval);
            output.method_71463("DemarcationTurnRotation", cirnoMotion.turnRotation);
            output.method_71463("DemarcationTurnSpeed", cirnoMotion.turnSpeed);
            output.method_71465("CirnoAccelDuration", cirnoMotion.accelerationDuration);
            output.method_71463("CirnoSpawnDivisor", cirnoMotion.spawnDivisor);
            output.method_71472("CirnoMotion", true);
            output.method_71472("CirnoDiamond", cirnoMotion.diamond);
            output.method_71463("CirnoBase", cirnoMotion.base);
            output.method_71463("CirnoAngle", cirnoMotion.angle);
            output.method_71463("CirnoSpeed", cirnoMotion.speed);
            output.method_71463("CirnoVX", cirnoMotion.vx);
            output.method_71463("CirnoVY", cirnoMotion.vy);
            output.method_71463("CirnoAX", cirnoMotion.ax);
            output.method_71463("CirnoAY", cirnoMotion.ay);
            output.method_71465("CirnoSpawn", cirnoMotion.spawnRemaining);
            output.method_71465("CirnoTimer", cirnoMotion.timer);
            output.method_71465("CirnoAge", cirnoMotion.age);
            output.method_71472("CirnoBurst", cirnoMotion.burst);
            output.method_71472("CirnoAccelerating", cirnoMotion.accelerating);
            output.method_71472("CirnoFrozen", cirnoMotion.frozen);
        }
        if (originalFrameMotion != null) {
            output.method_71465("OriginalWaitFrames", originalFrameMotion.waitFrames);
            output.method_71465("OriginalAccelFrames", originalFrameMotion.accelerationFrames);
            output.method_71463("OriginalSpeed", originalFrameMotion.speed);
            output.method_71463("OriginalAcceleration", originalFrameMotion.acceleration);
        }
        if (sacredMotion != null) {
            output.method_71463("NativeBaseSpeed", sacredMotion.base);
            output.method_71465("NativeSpawnFrames", sacredMotion.spawnRemaining);
            output.method_71465("NativeBurstFrame", sacredMotion.burstFrame);
        }
        if (nativeMotion != null) {
            output.method_71465("NativeMotionKind", nativeMotion.kind);
            output.method_71465("NativeMotionAge", nativeMotion.age);
            output.method_71465("NativeMotionStage", nativeMotion.stage);
            output.method_71465("NativeMotionTimer", nativeMotion.timer);
            output.method_71465("NativeMotionSpawn", nativeMotion.spawnRemaining);
            output.method_71463("NativeMotionBase", nativeMotion.base);
            output.method_71463("NativeMotionSpeed", nativeMotion.speed);
            output.method_71463("NativeMotionAngle", nativeMotion.angle);
            output.method_71463("NativeMotionTurnSpeed", nativeMotion.turnSpeed);
            output.method_71465("NativeMotionWaitBefore", nativeMotion.waitBefore);
            output.method_71465("NativeMotionWaitAfter", nativeMotion.waitAfter);
            output.method_71463("NativeMotionTurn", nativeMotion.turn);
            output.method_71465("NativeMotionAfterHue", nativeMotion.afterHue);
            output.method_71472("NativeMotionBurst", nativeMotion.burst);
            output.method_71465("NativeMotionProgramAge", nativeMotion.programAge);
            output.method_71463("NativeMotionEggTurn1", nativeMotion.eggTurn1);
            output.method_71463("NativeMotionEggTurn3", nativeMotion.eggTurn3);
        }
        output.method_71463("Travelled", travelled);
        output.method_71463("MaxTravel", maxTravel);
        output.method_71465("BounceLeft", bounceLeft);
        output.method_71472("PassThroughFacing", passThroughFacing);
        output.method_71465("RampTicks", rampTicks);
        output.method_71463("RampDv", rampDv);
        output.method_71463("RampDAngle", rampDAngle);
        output.method_71463("BaseSpeed", baseSpeed);
        output.method_71472("Slowed", slowed);
        output.method_71472("NoSlowdown", noSlowdown);
        output.method_71464("Damage", damage);
        output.method_71464("RenderScale", renderScale());
        output.method_71463("HitHalf", hitHalf());
        output.method_71465("HitboxProfileVersion", 1);
        if (morphPhase >= 0) {
            output.method_71465("MorphPhase", morphPhase);
            output.method_71465("MorphTimer", morphTimer);
            output.method_71465("MorphDecel", morphDecelTicks);
            output.method_71465("MorphWaitBefore", morphWaitBefore);
            output.method_71465("MorphWaitAfter", morphWaitAfter);
            output.method_71463("MorphDecelStart", morphDecelStartSpeed);
            output.method_71463("MorphTurn", morphTurnRad);
            output.method_71463("MorphRelaunch", morphRelaunchSpeed);
            output.method_71462("MorphType", morphType.id);
            output.method_71465("MorphHue", morphHue);
            output.method_71464("MorphScale", morphScale);
        }
        if (hasSpiral()) {
            output.method_71463("SpiralCX", spiralCenterX);
            output.method_71463("SpiralCZ", spiralCenterZ);
            output.method_71463("SpiralSpin", spiralSpin);
            output.method_71463("SpiralRadial", spiralRadial);
        }
    }

    @Override
    protected void method_5749(class_11368 input) {
        field_6011.method_12778(DATA_FDF_TYPE, input.method_71424("FdfType", 0));
        field_6011.method_12778(DATA_FDF_W, input.method_71423("FdfW", 1f));
        field_6011.method_12778(DATA_FDF_H, input.method_71423("FdfH", 1f));
        field_6011.method_12778(DATA_FDF_ALPHA, input.method_71423("FdfAlpha", 1f));
        field_6011.method_12778(DATA_FDF_COLOR, input.method_71424("FdfColor", 0xFFFFFF));
        field_6011.method_12778(DATA_FDF_FLAGS, input.method_71424("FdfFlags", 0));
        this.blockEmitterOrigin = input.method_71441("EmitterFacing").isPresent()
                ? new class_243(input.method_71422("EmitterX", 0),
                input.method_71422("EmitterY", 0), input.method_71422("EmitterZ", 0)) : null;
        this.blockEmitterFacing = class_2350.method_10168(input.method_71428("EmitterFacing", ""));
        field_6011.method_12778(DATA_VARIANT, input.method_71421("Variant", DanmakuType.ORB.id));
        field_6011.method_12778(DATA_HUE, input.method_71421("Hue", (byte) 15));
        field_6011.method_12778(DATA_FROZEN, input.method_71433("Frozen", false));
        field_6011.method_12778(DATA_EVER_FROZEN, input.method_71433("EverFrozen", false));

        this.life = input.method_71424("Life", 0);
        this.maxLife = input.method_71424("MaxLife", MAX_LIFE);
        // A missing Owner entry leaves the bullet ownerless, so range checks fall back to
        // travelled distance.
        this.ownerId = input.method_71441("Owner").map(UUID::fromString).orElse(null);
        int originalWait = input.method_71424("OriginalWaitFrames", -1);
        this.originalFrameMotion = originalWait < 0 ? null
                : new HouraiPattern.Motion(originalWait,
                input.method_71424("OriginalAccelFrames", 0),
                input.method_71422("OriginalSpeed", 0),
                input.method_71422("OriginalAcceleration", 0));
        double nativeBase = input.method_71422("NativeBaseSpeed", -1);
        this.sacredMotion = nativeBase < 0 ? null
                : new SacredPattern.Motion(nativeBase,
                input.method_71424("NativeSpawnFrames", 0),
                input.method_71424("NativeBurstFrame", -1));
        // Spawn frames are written again by the native and Cirno branches below, so the last
        // driver present decides the final value.
        field_6011.method_12778(DATA_NATIVE_SPAWN, sacredMotion == null ? 0 : sacredMotion.spawnRemaining);
        int nativeKind = input.method_71424("NativeMotionKind", 0);
        this.nativeMotion = nativeKind == 0 ? null
                : new NativeBulletMotion(nativeKind,
                input.method_71422("NativeMotionAngle", 0),
                input.method_71422("NativeMotionBase", 3.5),
                input.method_71424("NativeMotionWaitBefore", 64),
                input.method_71424("NativeMotionWaitAfter", 30),
                input.method_71422("NativeMotionTurn", -2.5132742),
                input.method_71424("NativeMotionAfterHue", 2),
                input.method_71422("NativeMotionTurnSpeed", 1.2));
        field_6011.method_12778(DATA_NATIVE_KIND, nativeKind);
        if (nativeMotion != null) {
            nativeMotion.age = input.method_71424("NativeMotionAge", 0);
            nativeMotion.stage = input.method_71424("NativeMotionStage", 0);
            nativeMotion.timer = input.method_71424("NativeMotionTimer", 0);
            nativeMotion.speed = input.method_71422("NativeMotionSpeed", nativeMotion.base);
            nativeMotion.spawnRemaining = input.method_71424("NativeMotionSpawn", nativeKind == 2 ? 16 : 0);
            nativeMotion.burst = input.method_71433("NativeMotionBurst", true);
            nativeMotion.programAge = input.method_71424("NativeMotionProgramAge", 0);
            nativeMotion.eggTurn1 = input.method_71422("NativeMotionEggTurn1", nativeMotion.turn);
            nativeMotion.eggTurn3 = input.method_71422("NativeMotionEggTurn3", Math.PI / 2.0);
            nativeMotion.angle = input.method_71422("NativeMotionAngle", nativeMotion.angle);
            if (nativeKind == 11) {
                field_6011.method_12778(DATA_FIRE_FRAME, Math.max(0, nativeMotion.age - 30));
            }
            field_6011.method_12778(DATA_NATIVE_SPAWN, nativeMotion.spawnRemaining);
        }
        // A loaded Cirno bullet has no external clock, so serverTick steps it three frames per
        // tick.
        this.cirnoControlled = false;
        this.cirnoMotion = null;
        if (input.method_71433("CirnoMotion", false)) {
            this.cirnoMotion = new CirnoBulletMotion(
                    input.method_71433("CirnoDiamond", false),
                    input.method_71422("CirnoAngle", 0),
                    input.method_71422("CirnoBase", 1));
            this.cirnoMotion.specialKind = input.method_71424("StageSixKind", 0);
            this.cirnoMotion.turnMode = input.method_71424("DemarcationTurnMode", 0);
            this.cirnoMotion.turnInterval = input.method_71424("DemarcationTurnInterval", 40);
            this.cirnoMotion.turnRotation = input.method_71422("DemarcationTurnRotation", 0);
            this.cirnoMotion.turnSpeed = input.method_71422("DemarcationTurnSpeed", 0);
            this.cirnoMotion.accelerationDuration = input.method_71424("CirnoAccelDuration", 220);
            this.cirnoMotion.spawnDivisor = input.method_71422("CirnoSpawnDivisor", 2.5);
            this.cirnoMotion.speed = input.method_71422("CirnoSpeed", this.cirnoMotion.base);
            this.cirnoMotion.vx = input.method_71422("CirnoVX", 0);
            this.cirnoMotion.vy = input.method_71422("CirnoVY", 0);
            this.cirnoMotion.ax = input.method_71422("CirnoAX", 0);
            this.cirnoMotion.ay = input.method_71422("CirnoAY", 0);
            this.cirnoMotion.spawnRemaining = input.method_71424("CirnoSpawn", 0);
            this.cirnoMotion.timer = input.method_71424("CirnoTimer", 0);
            this.cirnoMotion.age = input.method_71424("CirnoAge", 0);
            this.cirnoMotion.burst = input.method_71433("CirnoBurst", false);
            this.cirnoMotion.accelerating = input.method_71433("CirnoAccelerating", false);
            this.cirnoMotion.frozen = input.method_71433("CirnoFrozen", false);
            field_6011.method_12778(DATA_NATIVE_KIND, this.cirnoMotion.nativeKind());
            field_6011.method_12778(DATA_NATIVE_SPAWN, this.cirnoMotion.spawnRemaining);
        }
        this.travelled = input.method_71422("Travelled", 0.0);
        this.maxTravel = input.method_71422("MaxTravel", -1.0);
        this.bounceLeft = input.method_71424("BounceLeft", -1);
        this.passThroughFacing = input.method_71433("PassThroughFacing", false);
        this.rampTicks = input.method_71424("RampTicks", -1);
        this.rampDv = input.method_71422("RampDv", 0.0);
        this.rampDAngle = input.method_71422("RampDAngle", 0.0);
        this.baseSpeed = input.method_71422("BaseSpeed", 0.38);
        this.slowed = input.method_71433("Slowed", false);
        this.noSlowdown = input.method_71433("NoSlowdown", false);
        this.damage = input.method_71423("Damage", 1.0f);
        field_6011.method_12778(DATA_SCALE, input.method_71423("RenderScale", 1.0f));
        // Rebuilt after variant, hue, FDF sizes and scale are restored, since all of them feed
        // hitHalf.
        method_18382();
        method_5857(method_65341(method_73189()));

        this.morphPhase = input.method_71424("MorphPhase", -1);
        if (morphPhase >= 0) {
            this.morphTimer = input.method_71424("MorphTimer", 0);
            this.morphDecelTicks = input.method_71424("MorphDecel", 1);
            this.morphWaitBefore = input.method_71424("MorphWaitBefore", 0);
            this.morphWaitAfter = input.method_71424("MorphWaitAfter", 0);
            this.morphDecelStartSpeed = input.method_71422("MorphDecelStart", 0.0);
            this.morphTurnRad = input.method_71422("MorphTurn", 0.0);
            this.morphRelaunchSpeed = input.method_71422("MorphRelaunch", 0.0);
            this.morphType = DanmakuType.byId(input.method_71421("MorphType", DanmakuType.ORB.id));
            this.morphHue = input.method_71424("MorphHue", 15);
            this.morphScale = input.method_71423("MorphScale", 1f);
        }

        double spiralCX = input.method_71422("SpiralCX", Double.NaN);
        if (!Double.isNaN(spiralCX)) {
            this.spiralCenterX = spiralCX;
            this.spiralCenterZ = input.method_71422("SpiralCZ", 0.0);
            this.spiralSpin = input.method_71422("SpiralSpin", 0.0);
            this.spiralRadial = input.method_71422("SpiralRadial", 0.0);
        }

        // Direction and speed come back from DirX, DirZ and Speed; the current synced values stand
        // in as the defaults.
        syncMotion(new class_243(input.method_71422("DirX", dirX()), 0, input.method_71422("DirZ", dirZ())),
                input.method_71423("Speed", speed()));
        // Republishes the loaded position as the frozen coordinates, so clients snap to where the
        // bullet now is.
        if (isFrozen()) publishFrozenPosition();
    }

    @Override
    public boolean method_64397(class_3218 serverLevel, class_1282 damageSource, float amount) {
        // Bullets cannot be damaged, so other bullets and attacks leave them in place.
        return false; // not damageable
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    // ---- helpers for consumers ----

    /** Flattened unit vector; zero input -> +z. */
    public static class_243 flatten(class_243 v) {
        // Example: (3, 5, 4) becomes (0.6, 0, 0.8); a horizontal length squared below 1e-8 counts
        // as zero.
        double lenSqr = v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350;
        if (lenSqr < 1.0e-8) {
            return new class_243(0, 0, 1);
        }
        double inv = 1.0 / Math.sqrt(lenSqr);
        return new class_243(v.field_1352 * inv, 0, v.field_1350 * inv);
    }

    /** Uniform random horizontal unit vector. */
    public static class_243 randomHorizontal(class_5819 random) {
        // A uniform angle in [0, 2π) mapped through cos and sin, like fromAngle.
        double angle = random.method_43058() * Math.PI * 2.0;
        return new class_243(Math.cos(angle), 0, Math.sin(angle));
    }

    /** Horizontal unit vector from a polar angle: (cos angle, 0, sin angle). */
    public static class_243 fromAngle(double angle) {
        // Angle 0 points to +x and π/2 to +z, the same convention as the atan2(dz, dx) angles used
        // by demarcationAim and advanceCirnoFrame.
        return new class_243(Math.cos(angle), 0, Math.sin(angle));
    }

    /**
     * The entity's facing as a polar angle: atan2(cos(rot), -sin(rot)).
     * South (rot 0) -> +z, West (rot 90) -> -x, North (rot 180) -> -z.
     */
    public static double facingAngle(class_1297 entity) {
        double rad = Math.toRadians(entity.method_36454());
        // The result feeds fromAngle, so rotation 0 maps to angle π/2 and the vector (0, 0, 1).
        return Math.atan2(Math.cos(rad), -Math.sin(rad));
    }
}
