/*
 * Runs the script in `ClockCorpseProgram` as a timed program. Each step executes every instruction
 * whose time has been reached by `clock`; jumps (op 2) and counted loops (op 3, with counters in
 * `registers`) rewind both `clock` and `pc`. It then advances boss movement and, while the
 * callback is 5, fires a knife group every 9 frames. All output goes through the `Scene`.
 * `activeFrames` counts only frames while time is not stopped, and at 1800 the pattern ends and
 * releases the stop.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.HashMap;
import java.util.function.DoubleSupplier;

/**
 * Runs the Clock Corpse script from {@link ClockCorpseProgram} frame by frame, moving the boss
 * and emitting bullets and knives through a {@link Scene}.
 */
public final class ClockCorpsePattern {
    public static final double PX = 0.0578;
    public int frame;
    public int activeFrames;
    public double bossX = 192.0;
    public double bossY = 112.0;
    public boolean stopped;
    public boolean done;

    /**
     * `dagger` distinguishes knives fired by `knives` from the round bullets of op 75.
     */
    public record Bullet(double x, double y, double angle, double speed, boolean dagger) {}
    public interface Scene {
        Point target();
        void emit(Bullet bullet);
        void stop(boolean on);
        void sound(int code);
        void declare();
        void effect(int kind, int color);
    }
    public record Point(double x, double y) {}

    private int pc;
    /**
     * Script time, kept apart from `frame` because jumps set it back.
     */
    private int clock;
    /**
     * Set by op 122. The value 5 enables knife groups and -1 disables them.
     */
    private int callback = -1;
    /**
     * Frames since the last op 121, from which the knife group index is derived.
     */
    private int knifeFrame;
    private int remaining;
    private int moveDuration;
    private double axisX;
    private double axisY;
    private double startX;
    private double startY;
    private double moveX;
    private double moveY;
    private double direction;
    private double speed;
    private boolean easing;
    /**
     * Keyed by operand values; a register never written reads as 0.
     */
    private final HashMap<Integer, Double> registers = new HashMap<>();

    public void step(DoubleSupplier rng, Scene scene) {
        if (done) return;
        bossX = clamp(bossX + axisX, 32, 352);
        bossY = clamp(bossY + axisY, 48, 132);
        // Checked after the boss delta is applied and before any script runs, so the final frame
        // only moves the boss and ends the stop.
        if (activeFrames >= 1800) {
            done = true;
            stopped = false;
            scene.stop(false);
            return;
        }

        int instructions = 0;
        while (true) {
            // Stops a jump whose target instruction is already due at the new clock from looping
            // forever within one frame.
            if (instructions > 1000) {
                throw new IllegalStateException("Clock Corpse ECL loop");
            }
            // An instruction whose time is later than `clock` ends this frame's run and waits for
            // a later frame.
            if (pc >= ClockCorpseProgram.CODE.length
                    || ClockCorpseProgram.CODE[pc].time() > clock) break;
            var ins = ClockCorpseProgram.CODE[pc++];
            var a = ins.args();
            switch (ins.op()) {
                case 4 -> registers.put((int) a[0], a[1]);
                case 3 -> {
                    // Counted loop: the register is decremented and control jumps back while it
                    // stays positive. A register set to 32 therefore jumps 31 times and falls
                    // through on the 32nd pass.
                    double n = registers.getOrDefault((int) a[2], 0.0) - 1;
                    registers.put((int) a[2], n);
                    if (n > 0) {
                        clock = (int) a[0];
                        pc = (int) a[1];
                    }
                }
                case 2 -> {
                    clock = (int) a[0];
                    pc = (int) a[1];
                }
                case 47 -> speed = a[0];
                // The direction is uniform between the two operands and rounded to `float`.
                case 50 -> direction = (float) (rng.getAsDouble() * (a[1] - a[0]) + a[0]);
                case 57 -> move((int) a[0], a[1] - bossX, a[2] - bossY, false);
                // An eased move along `direction` covering `speed * duration / 2`. With speed 2.5
                // over 90 frames, the boss travels 112.5 pixels.
                case 61 -> move((int) a[0], Math.cos(direction) * speed * a[0] / 2,
                        Math.sin(direction) * speed * a[0] / 2, true);
                case 75 -> { // random spread of round bullets from the boss
                    // `a[2]` is the bullet count. Each angle is uniform between `a[7]` and the
                    // normalized `a[6]`, and each speed between `a[5]` and `a[4]`.
                    for (int i = 0; i < (int) a[2]; i++) {
                        float angle = normalize(rng.getAsDouble() * (float) (normalize(a[6]) - a[7]) + a[7]);
                        float v = (float) (rng.getAsDouble() * (a[4] - a[5]) + a[5]);
                        scene.emit(new Bullet(bossX, bossY, angle, v, false));
                    }
                    scene.sound(0x07);
                }
                case 112, 81, 116, 96, 115, 77, 117, 105 -> {} // ignored
                case 121 -> {
                    // Any nonzero `a[1]` starts the stop and 0 ends it. Either way, the knife
                    // group index restarts at 0.
                    stopped = a[1] != 0;
                    knifeFrame = 0;
                    scene.stop(stopped);
                    scene.effect(12, 1);
                }
                case 106 -> scene.sound((int) a[0]);
                case 122 -> callback = (int) a[0];
                case 118 -> scene.effect((int) a[0], (int) a[1]);
                case 93 -> scene.declare();
                default -> throw new IllegalArgumentException(
                        "Clock Corpse opcode " + ins.op());
            }
            instructions++;
        }
        if (remaining > 0) {
            remaining--;
            // Unlike the fixed 120 frames in `CirnoPattern`, each move here carries its own
            // duration.
            double u = (double) remaining / moveDuration;
            double p = easing ? 1 - u * u : 1 - u;
            double nx = startX + moveX * p;
            double ny = startY + moveY * p;
            axisX = nx - bossX;
            axisY = ny - bossY;
            if (remaining == 0) {
                bossX = nx;
                bossY = ny;
                axisX = axisY = 0;
            }
        }
        if (callback == 5) {
            // Group 0 fires on the first frame after the callback is set, then one group every 9
            // frames.
            if (knifeFrame % 9 == 0) knives(scene, knifeFrame / 9);
            knifeFrame++;
        }
        // The final snap of a move is not clamped, so the position is clamped again here.
        bossX = clamp(bossX, 32, 352);
        bossY = clamp(bossY, 48, 132);
        // Frames while time is stopped do not count toward the 1800-frame limit.
        if (!stopped) activeFrames++;
        clock++;
        frame++;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.clamp(v, lo, hi);
    }

    private void move(int duration, double x, double y, boolean easeOut) {
        moveDuration = remaining = duration;
        startX = bossX;
        startY = bossY;
        moveX = x;
        moveY = y;
        easing = easeOut;
    }

    /** Emits a group of nine knives arranged around the target, alternating sides per group. */
    private void knives(Scene scene, int group) {
        // Each group is centred on a point part way along the boss-to-target line (half way for
        // group 0, the full distance for group 9), shifted 256 pixels along that line, forward for
        // even groups and backward for odd ones. The nine knives sit on an arc of radius 256
        // around that point, 10 degrees (π/18) apart. Even groups aim straight at the target; odd
        // groups add offsets from -π/4 upward in steps of π/18. If the target sits on the boss,
        // every knife spawns at the boss.
        Point target = scene.target();
        float dx = (float) (target.x() - bossX), dy = (float) (target.y() - bossY);
        float distance = (float) Math.hypot(dx, dy);
        float sideOffset = (group & 1) == 0 ? 256 : -256;
        float interpolation = 0.5f + group * 0.5f / 9.0f;
        float directionX = distance == 0 ? 0 : dx / distance * sideOffset;
        float directionY = distance == 0 ? 0 : dy / distance * sideOffset;
        float originX = dx * interpolation + directionX;
        float originY = dy * interpolation + directionY;
        float groupC = (float) Math.cos(0.25f * (float) Math.PI);
        float groupS = (float) Math.sin(0.25f * (float) Math.PI);
        float localX = -directionX * groupC - directionY * groupS;
        float localY = directionX * groupS - directionY * groupC;
        float rotateC = (float) Math.cos(-0.1745329350233078);
        float rotateS = (float) Math.sin(-0.1745329350233078);
        float mirror = -0.25f * (float) Math.PI;
        for (int i = 0; i < 9; i++) {
            float nextX = localX * rotateC + localY * rotateS;
            float nextY = -localX * rotateS + localY * rotateC;
            localX = nextX;
            localY = nextY;
            double x = localX + bossX + originX;
            double y = localY + bossY + originY;
            double aim = Math.atan2(target.y() - y, target.x() - x) + ((group & 1) == 0 ? 0.0f : mirror);
            scene.emit(new Bullet(x, y, normalize(aim), 2.0, true));
            mirror += 0.17453294f;
        }
        scene.sound(0x07);
    }

    /**
     * Wraps the angle into [-π, π] at `float` precision by adding or subtracting whole turns.
     */
    private static float normalize(double angle) {
        float result = (float) angle;
        while (result > 3.1415927f) result -= (float) (Math.PI * 2);
        while (result < -3.1415927f) result += (float) (Math.PI * 2);
        return result;
    }
}
