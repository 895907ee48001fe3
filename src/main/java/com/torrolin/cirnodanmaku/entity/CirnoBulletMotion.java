/*
 * Holds the mutable state of one bullet and advances it one frame per `step` call, returning that
 * frame's displacement and whether the bullet can collide. The factory methods set a special kind
 * plus tuning fields (spawn frames, spawn divisor, turn interval, acceleration length), and `step`
 * branches on the kind: kinds 28 and 27 run their own phase sequences, and every other kind goes
 * through a shared path of spawn prefix, turn, burst and acceleration. Between steps, `freeze`,
 * `thaw`, `releaseStageSix` and `reflect` rewrite velocity or acceleration, and `thaw` and release
 * reset `timer` so that acceleration is counted from that frame. `timer` counts frames within the
 * current phase, while `age` counts every step.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.function.DoubleSupplier;

/**
 * Per-frame bullet motion: spawn prefix, optional burst, turning, acceleration and the
 * special movement of several bullet kinds.
 */
public final class CirnoBulletMotion {
    public final boolean diamond;
    public final double base;
    public double angle;
    public double speed;
    public double vx;
    public double vy;
    public double ax;
    public double ay;
    /**
     * Frames of spawn prefix left. While this is positive, the bullet moves by only a fraction of
     * its velocity (velocity divided by the divisor, or by 2 for kinds 27 and 28). With 16, steps
     * 1 to 15 do not collide, and step 16 collides and moves by the prefix plus the full velocity.
     */
    public int spawnRemaining = 16;
    /**
     * Frames into the current phase. The shared path resets it to 0 when the spawn prefix ends;
     * kinds 27 and 28 advance it only on collidable frames.
     */
    public int timer;
    public int age;
    public boolean burst;
    public boolean frozen;
    /**
     * A value of 0 means a plain bullet. Kinds 27 and 28 get their own branch in `step`, and the
     * value is what `nativeKind` reports.
     */
    public int specialKind;
    /**
     * Number of frames for which `ax`/`ay` (or, for kind 27, `ax` as a scalar) are applied once
     * acceleration begins.
     */
    public int accelerationDuration = 220;
    public double spawnDivisor = 2.5;
    /**
     * A nonzero value marks a pending turn and is cleared once the turn happens. Mode 128 takes
     * its heading from the supplier passed to `step`.
     */
    public int turnMode;
    public int turnInterval = 40;
    public double turnRotation;
    public double turnSpeed;
    public boolean accelerating;

    /**
     * `dx`/`dy` are the whole displacement for the frame, including the spawn-prefix part that is
     * also given as `prefixX`/`prefixY`.
     */
    public record Step(double dx, double dy, double prefixX, double prefixY, boolean collidable) {}

    /**
     * Builds a kind-24 bullet that slows linearly from `speed` to zero over `turnFrame` frames,
     * then takes heading `angle + rotation` (or the supplied angle plus `rotation` in mode 128) at
     * `secondSpeed`.
     */
    public static CirnoBulletMotion demarcation(
            double angle,
            double speed,
            int mode,
            int turnFrame,
            double rotation,
            double secondSpeed) {
        CirnoBulletMotion bullet = new CirnoBulletMotion(false, angle, speed);
        bullet.specialKind = 24;
        bullet.turnMode = mode;
        bullet.turnInterval = turnFrame;
        bullet.turnRotation = rotation;
        bullet.turnSpeed = secondSpeed;
        return bullet;
    }

    public static CirnoBulletMotion stageSix(int kind, double angle, double speed) {
        CirnoBulletMotion bullet = new CirnoBulletMotion(false, angle, speed);
        bullet.specialKind = kind;
        bullet.accelerationDuration = 120;
        // Kind 6 has no spawn prefix. Kind 7 spends 32 frames at a third of its velocity, and
        // other kinds spend 16 frames at velocity / 2.5.
        bullet.spawnRemaining = kind == 6 ? 0 : kind == 7 ? 32 : 16;
        bullet.spawnDivisor = kind == 7 ? 3.0 : 2.5;
        return bullet;
    }

    public int nativeKind() {
        // An explicit special kind wins; otherwise diamonds report 4 and round bullets 3.
        return specialKind != 0 ? specialKind : diamond ? 4 : 3;
    }

    public static CirnoBulletMotion clockCorpse(boolean knife, double angle, double speed) {
        CirnoBulletMotion bullet = new CirnoBulletMotion(false, angle, speed);
        // Knives (26) appear with no spawn prefix, while round bullets (25) keep the 16-frame
        // prefix.
        bullet.specialKind = knife ? 26 : 25;
        bullet.spawnRemaining = knife ? 0 : 16;
        return bullet;
    }

    public static CirnoBulletMotion mountain(double angle, int waitFrames, float accel) {
        // The bullet starts nearly still. `ax` holds a scalar added to `speed`, not an x
        // component, and `turnInterval` is the wait in collidable frames before that acceleration
        // starts.
        CirnoBulletMotion bullet = new CirnoBulletMotion(false, angle, 0.001f);
        bullet.specialKind = 27;
        bullet.spawnRemaining = 9;
        bullet.spawnDivisor = 2.0;
        bullet.turnInterval = waitFrames;
        bullet.ax = accel;
        bullet.accelerationDuration = 120;
        return bullet;
    }

    /**
     * Slows from 0.001 to zero over accelFrame frames, jumps to targetSpeed, brakes over 90 frames,
     * then accelerates along newAngle for 90 frames.
     */
    public static CirnoBulletMotion starRitual(double angle, int accelFrame, float targetSpeed,
            double newAngle) {
        CirnoBulletMotion bullet = new CirnoBulletMotion(false, angle, 0.001f);
        bullet.specialKind = 28;
        bullet.spawnRemaining = 16;
        bullet.spawnDivisor = 2.0;
        bullet.turnInterval = accelFrame;
        bullet.turnSpeed = targetSpeed;
        float accelLength = 0.01f;
        bullet.ax = (float) (Math.cos(newAngle) * accelLength);
        bullet.ay = (float) (Math.sin(newAngle) * accelLength);
        bullet.accelerationDuration = 90;
        return bullet;
    }

    public static CirnoBulletMotion scarlet(int sprite, double angle, double speed) {
        CirnoBulletMotion bullet = new CirnoBulletMotion(false, angle, speed);
        // Any sprite other than 1, 6 or 9 throws here, before the prefix length is chosen.
        bullet.specialKind = switch (sprite) {
            case 1 -> 21;
            case 6 -> 22;
            case 9 -> 23;
            default -> throw new IllegalArgumentException("sprite " + sprite);
        };
        bullet.spawnRemaining = switch (sprite) {
            case 1 -> 10;
            case 6 -> 32;
            case 9 -> 24;
            default -> 0;
        };
        bullet.spawnDivisor = 2.0;
        return bullet;
    }

    public static CirnoBulletMotion rainbowQed(boolean leftFan, double angle, double speed) {
        CirnoBulletMotion bullet = new CirnoBulletMotion(false, angle, speed);
        // The left fan (kind 10) skips the spawn prefix; the right fan (kind 9) has 10 prefix
        // frames at half velocity.
        bullet.specialKind = leftFan ? 10 : 9;
        bullet.spawnRemaining = leftFan ? 0 : 10;
        bullet.spawnDivisor = 2.0;
        return bullet;
    }

    /**
     * Releases a held kind-7 bullet, accelerating it towards the given direction.
     */
    public void releaseStageSix(double angle) {
        // Acts only on a kind-7 bullet whose speed is exactly zero. Setting `speed` to 0.01 below
        // makes a second call a no-op, while `vx`/`vy` build up from the acceleration in `step`.
        if (specialKind != 7 || speed != 0.0) {
            return;
        }
        speed = 0.01;
        accelerating = true;
        timer = 0;
        ax = Math.cos(angle) * 0.01;
        ay = Math.sin(angle) * 0.01;
    }

    public CirnoBulletMotion(boolean diamond, double angle, double speed) {
        this.diamond = diamond;
        // Diamonds start in burst mode, so their first 17 collidable frames use the decaying burst
        // speed.
        this.burst = diamond;
        this.angle = angle;
        this.speed = speed;
        this.base = speed;
        this.vx = Math.cos(angle) * speed;
        this.vy = Math.sin(angle) * speed;
    }

    public void freeze() {
        // The velocity is zeroed, and `accelerating` is left as it is, so unless a turn or
        // acceleration is active, later steps add no motion until `thaw`.
        speed = 0.0;
        vx = vy = 0.0;
        frozen = true;
    }

    public void thaw(double angle) {
        frozen = false;
        accelerating = true;
        // With velocity at zero and 0.01 added per frame for the default 220 frames, the bullet
        // ends at speed 2.2 along `angle`.
        timer = 0;
        ax = Math.cos(angle) * 0.01;
        ay = Math.sin(angle) * 0.01;
    }

    /** Turns the motion, velocity and acceleration alike, to a new angle at the same speed. */
    public void reflect(double angle) {
        // Magnitudes are read before the heading changes, so an accelerating bullet keeps
        // accelerating along the new direction.
        double s = Math.hypot(vx, vy);
        double a = Math.hypot(ax, ay);
        this.angle = angle;
        vx = Math.cos(angle) * s;
        vy = Math.sin(angle) * s;
        ax = Math.cos(angle) * a;
        ay = Math.sin(angle) * a;
    }

    public Step step() {
        return step(null);
    }

    /**
     * The supplier is consulted only for a pending mode-128 turn; `null` keeps the bullet's own
     * angle.
     */
    public Step step(DoubleSupplier randomAngle) {
        if (specialKind == 28) {
            double px = 0.0;
            double py = 0.0;
            boolean collide = true;
            if (spawnRemaining > 0) {
                px = vx / 2.0;
                py = vy / 2.0;
                // The last prefix frame is already collidable. `timer` only advances from that
                // frame on.
                collide = --spawnRemaining == 0;
            }
            if (collide) {
                // Speed falls linearly from 0.001 to 0 across the first phase, then jumps to
                // `turnSpeed` at `timer == turnInterval`; for example, with an interval of 60,
                // timer 30 gives 0.0005. Values are rounded through `float` each frame.
                if (timer <= turnInterval) {
                    double startSpeed = 0.001f;
                    float frameSpeed = timer == turnInterval
                            ? (float) turnSpeed
                            : (float) (startSpeed - startSpeed * timer / turnInterval);
                    if (timer == turnInterval) {
                        this.speed = turnSpeed;
                    }
                    vx = (float) (Math.cos(angle) * frameSpeed);
                    vy = (float) (Math.sin(angle) * frameSpeed);
                } else if (timer <= turnInterval + 91) {
                    // `braking` is 0 on the frame right after the jump, so `turnSpeed` is held for
                    // two frames, then falls by `turnSpeed/90` per frame to exactly 0 at braking
                    // 90.
                    int braking = timer - turnInterval - 1;
                    float frameSpeed = braking == 90
                            ? 0.0f
                            : (float) (turnSpeed - turnSpeed * braking / 90.0);
                    if (braking == 90) {
                        this.speed = 0.0;
                    }
                    vx = (float) (Math.cos(angle) * frameSpeed);
                    vy = (float) (Math.sin(angle) * frameSpeed);
                } else if (timer < turnInterval + 92 + accelerationDuration) {
                    speed = (float) speed + 0.01f;
                    vx = (float) vx + (float) ax;
                    vy = (float) vy + (float) ay;
                    angle = Math.atan2(vy, vx);
                }
                ++timer;
            }
            ++age;
            return new Step(px + (collide ? vx : 0.0), py + (collide ? vy : 0.0),
                    px, py, collide);
        }
        if (specialKind == 27) {
            double px = 0.0;
            double py = 0.0;
            boolean collide = true;
            if (spawnRemaining > 0) {
                px = vx / 2.0;
                py = vy / 2.0;
                collide = --spawnRemaining == 0;
            }
            if (collide) {
                // The speed stays at its start value for `turnInterval + 1` collidable frames,
                // then grows by `ax` per frame for `accelerationDuration` frames along the fixed
                // `angle`.
                if (timer >= turnInterval + 1
                        && timer < turnInterval + 1 + accelerationDuration) {
                    speed = (float) speed + (float) ax;
                    vx = Math.cos(angle) * speed;
                    vy = Math.sin(angle) * speed;
                }
                ++timer;
            }
            ++age;
            return new Step(px + (collide ? vx : 0.0), py + (collide ? vy : 0.0),
                    px, py, collide);
        }
        double px = 0.0;
        double py = 0.0;
        boolean collide = true;
        if (spawnRemaining > 0) {
            px = vx / spawnDivisor;
            py = vy / spawnDivisor;
            if (--spawnRemaining > 0) {
                collide = false;
            } else {
                // Turn, burst and acceleration are timed from the first collidable frame.
                timer = 0;
            }
        }
        double dx = px;
        double dy = py;
        if (collide) {
            // Turning bullets slow down until the turn frame, then take the new direction and
            // speed; mode 128 takes its base direction from the supplier when one is given.
            if (turnMode != 0) {
                double currentSpeed;
                if (timer >= turnInterval) {
                    double aim = turnMode == 128 && randomAngle != null
                            ? randomAngle.getAsDouble() : angle;
                    angle = aim + turnRotation;
                    speed = turnSpeed;
                    currentSpeed = speed;
                    turnMode = 0;
                } else {
                    // The `speed` field itself stays unchanged until the turn. For example, speed
                    // 3 with an interval of 60 gives 1.5 at timer 30.
                    currentSpeed = speed - timer * speed / turnInterval;
                }
                vx = Math.cos(angle) * currentSpeed;
                vy = Math.sin(angle) * currentSpeed;
            }
            if (burst) {
                // Adds a boost that starts at 5 and decays by 5/16 per frame: timer 0 gives speed
                // + 5, timer 8 gives + 2.5, and timer 16 gives exactly `speed`. At timer 17 the
                // flag clears and the last velocity remains. Burst and acceleration never apply in
                // the same frame.
                if (timer <= 16) {
                    double s = speed + 5.0 - timer * 5.0 / 16.0;
                    vx = Math.cos(angle) * s;
                    vy = Math.sin(angle) * s;
                } else {
                    burst = false;
                }
            } else if (accelerating) {
                if (timer >= accelerationDuration) {
                    accelerating = false;
                } else {
                    vx += ax;
                    vy += ay;
                    angle = Math.atan2(vy, vx);
                }
            }
            dx += vx;
            dy += vy;
        }
        timer++;
        age++;
        return new Step(dx, dy, px, py, collide);
    }
}
