/*
 * Drives a danmaku familiar that hurts players it passes through. It either orbits a fixed center
 * on its own or is moved by outside calls. The server computes each tick's X/Z displacement and
 * publishes it in synced data, along with the frame, charge, flash and fade values, and the client
 * only adds that step to its position. In the controlled mode a tick runs as beginControlledTick,
 * then moveFamiliarFrame calls that test contact along each moved segment, then
 * finishControlledTick to publish the net step. When life reaches the lifetime, the entity fades
 * over FADE_TICKS ticks while drifting by its last step, and is then discarded.
 */
package com.torrolin.cirnodanmaku.entity;

import com.torrolin.cirnodanmaku.item.SpellSource;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

/** Familiar with synced charge/fade state and contact collision against players. */
public class FamiliarEntity extends class_1297 {
    /**
     * Script id, -1 until setupFamiliar stores 53 or 55; a negative value turns off player contact
     * in collideWithPlayers.
     */
    private static final class_2940<Integer> DATA_FAMILIAR_SCRIPT = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13327);
    /**
     * Owner's UUID, or null when the spell source has no owner; the owner is never hit and is
     * credited as the attacker when it can be found.
     */
    private UUID ownerId;
    /**
     * Position captured by beginControlledTick; finishControlledTick measures the published step
     * from here and publishes nothing while it is null.
     */
    private class_243 controlledTickStart;
    /**
     * Side of the square contact area; half of it (0.4624) pads the player's hitbox on X and Z and
     * widens the vertical overlap check.
     */
    public static final double CONTACT_SIDE = 0.9248;
    /**
     * Tick after which the orbit angle and radius stop growing, so an orbiting familiar comes to
     * rest at its last point.
     */
    public static final int HOLD_TICKS = 91;
    public static final int LIFETIME = 300;
    private static final double RENDER_DISTANCE = 128.0;

    public int familiarScript() {
        return field_6011.method_12789(DATA_FAMILIAR_SCRIPT);
    }

    /**
     * Synced per-tick displacement on X and Z; the client adds it to its position every tick, and
     * a fading entity keeps drifting by it on the server.
     */
    private static final class_2940<Float> DATA_STEP_X = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13320), DATA_STEP_Z = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13320);
    private static final class_2940<Integer> DATA_NATIVE_FRAME = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13327);

    /**
     * Negative frames are stored as 0, so the -1 default only shows before the first call.
     */
    public void setNativeFrame(int frame) {
        field_6011.method_12778(DATA_NATIVE_FRAME, Math.max(0, frame));
    }

    public int nativeFrame() {
        return field_6011.method_12789(DATA_NATIVE_FRAME);
    }

    public float stepX() {
        return field_6011.method_12789(DATA_STEP_X);
    }

    public float stepZ() {
        return field_6011.method_12789(DATA_STEP_Z);
    }

    private static final class_2940<Integer> DATA_CHARGE_AGE = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13327);
    /**
     * Charge age, scale and rotation default to -1, 1 and 0 and are written together by
     * setChargeFrame.
     */
    private static final class_2940<Float> DATA_CHARGE_SCALE = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13320), DATA_CHARGE_ROTATION = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13320);

    public void setChargeFrame(int age, float scale, float rotation) {
        field_6011.method_12778(DATA_CHARGE_AGE, age);
        field_6011.method_12778(DATA_CHARGE_SCALE, scale);
        field_6011.method_12778(DATA_CHARGE_ROTATION, rotation);
    }

    public int chargeAge() {
        return field_6011.method_12789(DATA_CHARGE_AGE);
    }

    public float chargeScale() {
        return field_6011.method_12789(DATA_CHARGE_SCALE);
    }

    public float chargeRotation() {
        return field_6011.method_12789(DATA_CHARGE_ROTATION);
    }

    /**
     * Synced opacity: 1 by default, then fadeTicks / FADE_TICKS while fading.
     */
    private static final class_2940<Float> DATA_FADE = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13320);
    public static final int FADE_TICKS = 6;
    /**
     * -1 while not fading; otherwise the ticks left before the entity is discarded.
     */
    private int fadeTicks = -1;

    /**
     * Only the first call starts the countdown, so repeated calls never extend the fade.
     */
    public void beginFade() {
        if (fadeTicks < 0) fadeTicks = FADE_TICKS;
    }

    public boolean fading() {
        return fadeTicks >= 0;
    }

    public float fadeAlpha() {
        return field_6011.method_12789(DATA_FADE);
    }

    private static final class_2940<Integer> DATA_CIRNO_FLASH = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13327);

    public void setCirnoFlash(int frame) {
        field_6011.method_12778(DATA_CIRNO_FLASH, frame);
    }

    public int cirnoFlash() {
        return field_6011.method_12789(DATA_CIRNO_FLASH);
    }

    private static final class_2940<Integer> DATA_SCARLET_CHARGE = class_2945.method_12791(FamiliarEntity.class, class_2943.field_13327);

    public void setScarletCharge(int frame) {
        field_6011.method_12778(DATA_SCARLET_CHARGE, frame);
    }

    public int scarletCharge() {
        return field_6011.method_12789(DATA_SCARLET_CHARGE);
    }

    private int life;
    /**
     * Set by setupControlled; makes serverTick skip the orbit step.
     */
    private boolean controlled;

    private int lifetime = LIFETIME;
    /**
     * Orbit parameters set by setup: the circle center, the start angle in radians, the angle
     * change per tick and the radius growth per tick.
     */
    private double centerX, centerY, centerZ, baseAngle, angleRate, expandSpeed;

    public FamiliarEntity(class_1299<?> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }


    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(DATA_FAMILIAR_SCRIPT, -1);
        builder.method_56912(DATA_NATIVE_FRAME, -1);
        builder.method_56912(DATA_CIRNO_FLASH, -1);
        builder.method_56912(DATA_SCARLET_CHARGE, -1);
        builder.method_56912(DATA_CHARGE_AGE, -1);
        builder.method_56912(DATA_CHARGE_SCALE, 1F);
        builder.method_56912(DATA_CHARGE_ROTATION, 0F);
        builder.method_56912(DATA_STEP_X, 0F);
        builder.method_56912(DATA_STEP_Z, 0F);
        builder.method_56912(DATA_FADE, 1F);
    }

    /**
     * Places the entity at the center, which matches the orbit formula at tau 0, where the radius
     * is 0.
     */
    public FamiliarEntity setup(class_243 center, double baseAngle, double angleRate, double expandSpeed) {
        method_5814(center.field_1352, center.field_1351, center.field_1350);
        centerX = center.field_1352;
        centerY = center.field_1351;
        centerZ = center.field_1350;
        this.baseAngle = baseAngle;
        this.angleRate = angleRate;
        this.expandSpeed = expandSpeed;
        return this;
    }

    public FamiliarEntity setupControlled(class_243 position, int lifetime) {
        controlled = true;
        this.lifetime = lifetime;
        method_5814(position.field_1352, position.field_1351, position.field_1350);
        return this;
    }

    /**
     * Accepts only scripts 53 and 55 and throws otherwise; marks the entity controlled, resets the
     * frame to 0 and captures the tick start so the first finishControlledTick has a baseline.
     */
    public FamiliarEntity setupFamiliar(class_243 position, int lifetime, int script, SpellSource source) {
        if (script != 53 && script != 55)
            throw new IllegalArgumentException("Unsupported familiar ANM: " + script);
        setupControlled(position, lifetime);
        field_6011.method_12778(DATA_FAMILIAR_SCRIPT, script);
        setNativeFrame(0);
        ownerId = source.owner() == null ? null : source.owner().method_5667();
        beginControlledTick();
        return this;
    }

    public void beginControlledTick() {
        controlledTickStart = method_73189();
    }

    /**
     * Moves to the next point and tests contact along the straight X/Z segment from the old
     * position to the new one, so a player lying between the two points is still hit.
     */
    public void moveFamiliarFrame(class_243 next, int frame) {
        class_243 start = method_73189();
        method_5814(next.field_1352, next.field_1351, next.field_1350);
        setNativeFrame(frame);
        collideWithPlayers(start);
    }

    /**
     * Publishes the net X/Z change since beginControlledTick; for example, a start x of 10 and
     * frame moves ending at x 10.6 give a step X of 0.6.
     */
    public void finishControlledTick() {
        if (controlledTickStart != null) {
            field_6011.method_12778(DATA_STEP_X, (float) (method_23317() - controlledTickStart.field_1352));
            field_6011.method_12778(DATA_STEP_Z, (float) (method_23321() - controlledTickStart.field_1350));
        }
    }

    /**
     * Hits each player whose padded hitbox is crossed by the X/Z path from start to the current
     * position, provided the familiar's current Y range overlaps the box vertically.
     */
    private void collideWithPlayers(class_243 start) {
        if (fading() || familiarScript() < 0 || !(method_73183() instanceof class_3218 server)) return;
        double half = CONTACT_SIDE * 0.5;
        class_243 end = method_73189();
        // The owner may be absent from the world, in which case the damage source below is built
        // without an attacker.
        class_1657 owner = ownerId == null ? null : method_73183().method_18470(ownerId);
        for (class_1657 player : server.method_18456()) {
            if (!player.method_5805() || player.method_7325() || player.method_5715() ||
                    ownerId != null && ownerId.equals(player.method_5667())) continue;
            class_238 box = PlayerHitbox.hitboxOf(player);
            // Padding the box by half on X and Z turns the square-against-box test into a
            // segment-against-box test.
            if (method_23318() + half < box.field_1322 || method_23318() - half > box.field_1325 ||
                    !DanmakuGeometry.segmentIntersects(start.field_1352, start.field_1350,
                            end.field_1352, end.field_1350, box.field_1323 - half,
                            box.field_1321 - half, box.field_1320 + half, box.field_1324 + half)) continue;
            class_1282 damage = owner == null ? method_73183().method_48963().method_48831() :
                    method_73183().method_48963().method_48802(owner);
            if (player.method_64397(server, damage, 1F))
                ModSounds.play(server, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.DANMAKU_HIT, class_3419.field_15248, 0.35F, 1F);
        }
    }

    /**
     * The step is taken from the old position before moving, so the client's per-tick
     * extrapolation reproduces this move.
     */
    public void moveControlled(class_243 position) {
        field_6011.method_12778(DATA_STEP_X, (float) (position.field_1352 - method_23317()));
        field_6011.method_12778(DATA_STEP_Z, (float) (position.field_1350 - method_23321()));
        method_5814(position.field_1352, position.field_1351, position.field_1350);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The client only applies the synced step; life, fade and contact all run in serverTick.
        if (method_73183().method_8608())
            method_5814(method_23317() + field_6011.method_12789(DATA_STEP_X), method_23318(),
                    method_23321() + field_6011.method_12789(DATA_STEP_Z));
        else serverTick();
    }

    private void serverTick() {
        life++;
        // The fade drifts by the last step each tick; alpha goes 5/6, 4/6 and so on down to 1/6,
        // and the entity is discarded on the tick the counter reaches 0.
        if (fadeTicks >= 0) {
            method_5814(method_23317() + stepX(), method_23318(), method_23321() + stepZ());
            if (--fadeTicks <= 0) method_31472();
            else field_6011.method_12778(DATA_FADE, fadeTicks / (float) FADE_TICKS);
            return;
        }
        // Reaching the lifetime only starts the fade, and the entity does not move on this tick.
        if (life >= lifetime) {
            beginFade();
            return;
        }
        if (controlled) return;
        // For example, life 10, angleRate 0.1 and expandSpeed 0.05 give an angle of baseAngle +
        // 1.0 and a radius of 0.5, about (0.27, 0.42) from the center when baseAngle is 0.
        double tau = Math.min(life, HOLD_TICKS);
        double angle = baseAngle + angleRate * tau, radius = expandSpeed * tau;
        double nx = centerX + Math.cos(angle) * radius, nz = centerZ + Math.sin(angle) * radius;
        field_6011.method_12778(DATA_STEP_X, (float) (nx - method_23317()));
        field_6011.method_12778(DATA_STEP_Z, (float) (nz - method_23321()));

        // Y is always reset to centerY, so an orbiting familiar moves only in the horizontal
        // plane.
        method_5814(nx, centerY, nz);
    }

    @Override
    public boolean method_5640(double distance) {
        // Compared with 128 squared (16384), so the argument is treated as a squared distance.
        return distance < RENDER_DISTANCE * RENDER_DISTANCE;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18385(0.5F, 0.5F);
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        return false;
    }

    @Override
    protected void method_5652(class_11372 out) {
    }

    @Override
    protected void method_5749(class_11368 in) {
    }
}
