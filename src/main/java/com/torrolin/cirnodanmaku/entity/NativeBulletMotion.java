/*
 * A per-bullet motion program chosen by kind and run by step once per tick. Each step returns this
 * tick's displacement, scaled by 0.0578, along with the spawn share of it and flags for collision
 * and a turn sound. Most kinds first run spawnRemaining spawn ticks, moving an extra spawn
 * distance and staying non-collidable on all but the last. The public fields stage, forcedType,
 * forcedHue and morphed let the caller follow progress and swap sprites.
 */
package com.torrolin.cirnodanmaku.entity;

/** Pure native trajectory programs. */
public final class NativeBulletMotion {
    public record Step(double dx, double dz, double spawnDx, double spawnDz,
                       boolean collidable, boolean turnSound) {
    }

    public static final int APOLLO = 1;
    public static final int MERCURY = 2;
    public static final int ICICLE = 3;
    public static final int ICICLE_AIM = 8;
    public static final int FIRE_RAT = 11;
    public static final int LONG_NECK = 12;
    public static final int LITTLE_BUG = 13;
    public static final int LITTLE_BUG_LAID = 14;

    /**
     * LONG_NECK adds this for 120 collidable ticks, a total change of 2.3 along the acceleration
     * direction.
     */
    public static final double ORB_ACCELERATION = 0.019166667;
    public static final int ORB_ACCEL_FRAMES = 120;
    public static final int ORB_FAST_SPAWN_FRAMES = 10;
    public static final int EGG_SPAWN_FRAMES = 15;
    public static final int EGG_WAIT_BEFORE = 60;
    public static final int EGG_TURN_FRAMES = 60;
    public static final int EGG_WAIT_MIDDLE = 40;
    public static final int EGG_TURN1 = 61;
    /**
     * The sprite switches at age 122 (open), 183 (settled) and 285 (hatch). The last turn happens
     * at 284.
     */
    public static final int EGG_SPRITE_OPEN = EGG_TURN1 + EGG_TURN_FRAMES + 1;
    public static final int EGG_TURN2 = 182;
    public static final int EGG_SPRITE_SETTLED = EGG_TURN2 + 1;
    public static final int EGG_TURN3 = 224;
    public static final int EGG_TURN3_END = EGG_TURN3 + 60;
    public static final int EGG_HATCH = EGG_TURN3 + 61;
    public static final DanmakuType EGG_OPEN_TYPE = DanmakuType.IN_OVAL;
    public static final int EGG_OPEN_HUE = 0;
    public static final int EGG_SETTLED_HUE = 13;
    public static final DanmakuType EGG_HATCH_TYPE = DanmakuType.IN_RICE;

    public final int kind;
    public final double base;
    public final double turn;
    public final double turnSpeed;
    public final int waitBefore;
    public final int waitAfter;
    public final int afterHue;
    public int age;
    public int stage;
    public int timer;
    public int spawnRemaining;
    public int programAge;
    public double angle;
    public double speed;
    public boolean burst = true;
    /**
     * NaN means accelerate along the current angle; only LONG_NECK reads this field.
     */
    public double accelerationAngle = Double.NaN;
    private double vx;
    private double vy;
    /**
     * Stays at -1 for every kind except LONG_NECK, which counts up from 0.
     */
    public int accelerationFrames = -1;
    public double eggTurn1;
    public double eggTurn3;
    public DanmakuType forcedType;
    public int forcedHue;

    public NativeBulletMotion(
            int kind,
            double angle,
            double base,
            int waitBefore,
            int waitAfter,
            double turn,
            int afterHue
    ) {
        this(kind, angle, base, waitBefore, waitAfter, turn, afterHue, 1.2);
    }

    public NativeBulletMotion(
            int kind,
            double angle,
            double base,
            int waitBefore,
            int waitAfter,
            double turn,
            int afterHue,
            double turnSpeed
    ) {
        this.kind = kind;
        this.angle = angle;
        this.speed = base;
        this.base = base;
        this.waitBefore = waitBefore;
        this.waitAfter = waitAfter;
        this.turn = turn;
        this.afterHue = afterHue;
        this.turnSpeed = turnSpeed;
        // Spawn ticks per kind: FIRE_RAT 30, LONG_NECK 10, LITTLE_BUG 15, LITTLE_BUG_LAID 30, and
        // MERCURY, ICICLE and ICICLE_AIM 16. Any other kind, APOLLO included, starts collidable.
        spawnRemaining = kind == FIRE_RAT ? 30 :
                kind == LONG_NECK ? ORB_FAST_SPAWN_FRAMES :
                        kind == LITTLE_BUG ? EGG_SPAWN_FRAMES :
                                kind == LITTLE_BUG_LAID ? 30 :
                                (kind == MERCURY || kind == ICICLE || kind == ICICLE_AIM ? 16 : 0);
        if (kind == LONG_NECK) {
            vx = Math.cos(angle) * base;
            vy = Math.sin(angle) * base;
            accelerationFrames = 0;
        }
        if (kind == LITTLE_BUG) {
            // Defaults for the egg turns; withEggTurns overrides both and must be called before
            // programAge reaches 121.
            eggTurn1 = turn;
            eggTurn3 = Math.PI / 2.0;
        }
    }

    public NativeBulletMotion withEggTurns(double firstTurn, double hatchTurn) {
        eggTurn1 = firstTurn;
        eggTurn3 = hatchTurn;
        return this;
    }

    public NativeBulletMotion withAccelerationAngle(double worldAngle) {
        accelerationAngle = worldAngle;
        return this;
    }

    /**
     * Only the FIRE_RAT and LONG_NECK branches return early. Every other kind converts distance
     * and spawned along angle in the shared tail.
     */
    public Step step() {
        boolean collidable = true;
        boolean sound = false;
        double distance = 0;
        double spawned = 0;
        if (kind == FIRE_RAT) {
            double spawnDistance = 0;
            if (spawnRemaining > 0) {
                spawnDistance = base / 2;
                if (--spawnRemaining > 0) collidable = false;
            }
            // Speed is stored as a magnitude and stage marks reversal, so this rebuilds the signed
            // speed.
            double currentSpeed = stage == 1 ? -speed : speed;
            if (collidable) {
                // Counts only collidable ticks. After waitBefore of them, turn is added for
                // waitAfter ticks, so speed may cross zero and reverse. With speed 2, turn -0.1
                // and waitAfter 40, speed ends at -2.
                if (timer > waitBefore && timer <= waitBefore + waitAfter) {
                    currentSpeed = (float) currentSpeed + (float) turn;
                }
                timer++;
            }
            stage = currentSpeed < 0 ? 1 : 0;
            speed = Math.abs(currentSpeed);
            // Motion always runs along the fixed turnSpeed direction; angle only records facing
            // and flips by π when reversed.
            angle = turnSpeed + (currentSpeed < 0 ? Math.PI : 0);
            age++;
            double frameDistance = spawnDistance + (collidable ? currentSpeed : 0);
            return new Step(
                    frameDistance * Math.cos(turnSpeed) * 0.0578,
                    frameDistance * Math.sin(turnSpeed) * 0.0578,
                    spawnDistance * Math.cos(turnSpeed) * 0.0578,
                    spawnDistance * Math.sin(turnSpeed) * 0.0578,
                    collidable,
                    false
            );
        } else if (kind == LONG_NECK) {
            double spawnX = 0;
            double spawnY = 0;
            double frameX = 0;
            double frameY = 0;
            if (spawnRemaining > 0) {
                // Spawn motion uses half the velocity from before any acceleration, because vx and
                // vy only change on collidable ticks.
                spawnX = vx / 2;
                spawnY = vy / 2;
                if (--spawnRemaining > 0) collidable = false;
            }
            if (collidable) {
                if (accelerationFrames < ORB_ACCEL_FRAMES) {
                    double accelerationDirection = Double.isNaN(accelerationAngle)
                            ? angle : accelerationAngle;
                    // Acceleration against the motion can reverse the bullet. With base 1 pushed
                    // opposite, velocity crosses zero after about 52 ticks and ends at 1.3 the
                    // other way.
                    vx += Math.cos(accelerationDirection) * ORB_ACCELERATION;
                    vy += Math.sin(accelerationDirection) * ORB_ACCELERATION;
                    accelerationFrames++;
                }
                frameX = vx;
                frameY = vy;
                // The near-zero check keeps the last heading when velocity nearly vanishes, so
                // atan2 does not produce a spurious direction.
                if (Math.hypot(vx, vy) > 0.0001) angle = Math.atan2(vy, vx);
            }
            age++;
            return new Step(
                    (spawnX + frameX) * 0.0578,
                    (spawnY + frameY) * 0.0578,
                    spawnX * 0.0578,
                    spawnY * 0.0578,
                    collidable,
                    false
            );
        } else if (kind == LITTLE_BUG_LAID) {
            if (spawnRemaining > 0) {
                spawned = speed / 3;
                if (--spawnRemaining > 0) collidable = false;
            }
            if (collidable) distance = speed;
        } else if (kind == LITTLE_BUG) {
            if (spawnRemaining > 0) {
                spawned = speed / 2.5;
                if (--spawnRemaining > 0) collidable = false;
            }
            if (collidable) {
                // programAge counts only collidable ticks. From 0 to 60 it moves at full speed,
                // from 61 to 120 it slows linearly to 1/60 of speed, at 121 it turns by eggTurn1,
                // and from 122 to 181 it slows again.
                if (programAge < EGG_TURN1) {
                    distance = speed;
                } else if (programAge < EGG_TURN1 + EGG_TURN_FRAMES) {
                    distance = speed * (1.0 - (programAge - EGG_TURN1) / (double) EGG_TURN_FRAMES);
                } else if (programAge == EGG_TURN1 + EGG_TURN_FRAMES) {
                    angle += eggTurn1;
                    distance = speed;
                } else if (programAge < EGG_TURN2) {
                    distance = speed * (1.0 - (programAge - EGG_SPRITE_OPEN) / (double) EGG_TURN_FRAMES);
                } else if (programAge == EGG_TURN2) {
                    // Reverses and stops. Speed stays 0 through age 283, so the else branch also
                    // moves nothing from 224 on.
                    angle += Math.PI;
                    speed = 0;
                    distance = 0;
                } else if (programAge < EGG_TURN3) {
                    distance = 0;
                } else if (programAge == EGG_TURN3_END) {
                    // At 284 the egg turns by eggTurn3 and takes turnSpeed. At 285 it plays the
                    // sound and hatches into the rice sprite with afterHue.
                    angle += eggTurn3;
                    speed = turnSpeed;
                    distance = speed;
                } else {
                    distance = speed;
                    if (programAge == EGG_HATCH) sound = true;
                }
                if (programAge == EGG_SPRITE_OPEN) {
                    forcedType = EGG_OPEN_TYPE;
                    forcedHue = EGG_OPEN_HUE;
                } else if (programAge == EGG_SPRITE_SETTLED) {
                    forcedType = DanmakuType.IN_SMALL;
                    forcedHue = EGG_SETTLED_HUE;
                } else if (programAge == EGG_HATCH) {
                    forcedType = EGG_HATCH_TYPE;
                    forcedHue = afterHue;
                }
                programAge++;
            }
        } else if (kind == APOLLO) {
            switch (stage) {
                case 0 -> {
                    // Decelerates over timer 0 to 59, reaching speed/60 on the last of those
                    // ticks. It then stops with a sound and waits waitBefore ticks.
                    if (timer >= 60) {
                        speed = 0;
                        stage = 1;
                        timer = waitBefore;
                        sound = true;
                    } else {
                        distance = speed * (1 - timer / 60.0);
                        timer++;
                    }
                }
                case 1 -> {
                    if (timer <= 0) stage = 2;
                    else timer--;
                }
                case 2 -> {
                    // Stages 2 through 4 add pauses of one tick, waitAfter - 1 ticks and one tick.
                    // Then the bullet turns by turn and moves at a fixed 1.2.
                    stage = 3;
                    timer = waitAfter - 1;
                }
                case 3 -> {
                    if (timer <= 0) {
                        stage = 4;
                        timer = 0;
                    } else {
                        timer--;
                    }
                }
                case 4 -> {
                    if (timer >= 1) {
                        angle += turn;
                        speed = 1.2;
                        stage = 5;
                        distance = speed;
                        sound = true;
                    } else {
                        timer++;
                    }
                }
                default -> distance = speed;
            }
        } else if (kind == ICICLE || kind == ICICLE_AIM) {
            if (spawnRemaining > 0) {
                spawned = speed / 2.5;
                if (--spawnRemaining > 0) collidable = false;
                else timer = 0;
            }
            if (collidable) {
                if (kind == ICICLE && stage == 0) {
                    // With waitBefore 0 the turn happens at once, so the division below is never
                    // reached with zero.
                    if (timer >= waitBefore) {
                        angle += turn;
                        speed = turnSpeed;
                        stage = 1;
                        distance = speed;
                    } else {
                        distance = speed * (1 - timer / (double) waitBefore);
                    }
                } else {
                    distance = speed;
                }
            }
            timer++;
        } else {
            if (spawnRemaining > 0) {
                spawned = speed / 2.5;
                if (--spawnRemaining > 0) collidable = false;
            }
            if (collidable) {
                if (burst) {
                    // Adds a burst of +5 at timer 0 that tapers to 0 at timer 16. At timer 17 the
                    // burst ends.
                    distance = timer > 16 ? speed : speed + 5 - timer * 5 / 16.0;
                    if (timer > 16) burst = false;
                } else {
                    // Timer 18 through 89 gives 72 ticks of curving by turn while speed rises by
                    // 0.216 in total.
                    if (timer < 90) {
                        speed += 0.003;
                        angle += turn;
                    }
                    distance = speed;
                }
                timer++;
            }
        }
        double dx = Math.cos(angle);
        double dz = Math.sin(angle);
        age++;
        return new Step(
                (distance + spawned) * dx * 0.0578,
                (distance + spawned) * dz * 0.0578,
                spawned * dx * 0.0578,
                spawned * dz * 0.0578,
                collidable,
                sound
        );
    }

    public boolean morphed() {
        // True for APOLLO from the pause after its first wait onward.
        return kind == APOLLO && stage >= 3;
    }
}
