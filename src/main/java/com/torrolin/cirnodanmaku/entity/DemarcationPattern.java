/*
 * Replays DemarcationProgram one frame per step call. Each step first applies the boss
 * displacement computed on the previous step, then runs every instruction whose time is at or
 * below clock, emitting bullets, sounds and declarations through Scene, and finally advances any
 * active move. Instruction arguments in the register range are read from a map and all others are
 * used as literal values. clock can be rewound by jumps while frame only grows and stops the
 * pattern after DURATION frames.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.HashMap;
import java.util.function.DoubleSupplier;

public final class DemarcationPattern {
    /**
     * DURATION is 1500 frames; RANK is fixed, and its division by 32 in the emit code picks the
     * midpoint of the rank ranges.
     */
    public static final int DURATION = 25 * 60, RANK = 16;
    public static final double PX = 0.0578;
    /**
     * Register ids are negative numbers; a register that has never been written reads as 0.
     */
    private final HashMap<Integer, Double> registers = new HashMap<>();
    public record Bullet(double x, double y, double angle, double speed, int sprite, int hue, int mode,
                         int interval, double turn, double finalSpeed) {}
    public interface Scene { double aim(double x, double y); void emit(Bullet bullet); void sound(int id); void declare(); }
    public int frame;
    /**
     * interval starts at 40 and takes the value of the last op 82 executed.
     */
    private int pc, clock, remaining, moveDuration, interval = 40;
    public double bossX = 192, bossY = 96;
    private double direction, moveSpeed, startX, startY, moveX, moveY, axisX, axisY;
    private double turn, finalSpeed, rankSpeedLow, rankSpeedHigh;
    private int rankCountLow, rankCountHigh;
    private boolean easing;

    /**
     * Only arguments from -10012 to -10001 are register references: value(-10009) returns that
     * register, while value(3) returns 3.
     */
    private double value(double value) { return value >= -10012 && value <= -10001 ? registers.getOrDefault((int)value, 0.0) : value; }
    /**
     * Registers -10008 to -10005 are rounded to float precision when stored; the others keep full
     * double precision.
     */
    private void store(double register, double value) { registers.put((int)register, register >= -10008 && register <= -10005 ? (float)value : value); }
    /**
     * Setting both the clock and the row makes every instruction from that row with time at or
     * below the new clock run again.
     */
    private void jump(double time, double row) { clock = (int)time; pc = (int)row; }
    private static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }
    /**
     * Wraps an angle into [-π, π] in float arithmetic; for example 4.0 becomes about -2.283.
     */
    private static float normalize(double angle) { float value = (float)angle; while (value > (float)Math.PI) value -= (float)(2 * Math.PI); while (value < -(float)Math.PI) value += (float)(2 * Math.PI); return value; }

    /**
     * Only records the move; step interpolates it afterwards. A zero duration leaves remaining at
     * 0, so such a move never happens.
     */
    private void move(int duration, double dx, double dy, boolean ease) {
        moveDuration = remaining = duration; startX = bossX; startY = bossY; moveX = dx; moveY = dy; easing = ease;
    }

    public void step(DoubleSupplier random, Scene scene) {
        if (frame >= DURATION) return;
        // The boss keeps to x 32..352 and y 48..144.
        bossX = clamp(bossX + axisX, 32, 352); bossY = clamp(bossY + axisY, 48, 144);
        // The guard stops a jump cycle that never moves time forward from hanging the server; it
        // throws after 1000 instructions in one frame.
        for (int guard = 0; ; guard++) {
            if (guard >= 1000) throw new IllegalStateException("Demarcation ECL loop");
            // Rows are expected in time order; execution stops at the first row still in the
            // future.
            if (pc >= DemarcationProgram.CODE.length || DemarcationProgram.CODE[pc].time() > clock) break;
            var in = DemarcationProgram.CODE[pc++]; var a = in.args();
            switch (in.op()) {
                case 2 -> jump(a[0], a[1]);
                // Decrements the counter in a[2] and jumps while it stays positive, so a counter
                // set to 12 lets the loop body run 12 times.
                case 3 -> { store(a[2], value(a[2]) - 1); if (value(a[2]) > 0) jump(a[0], a[1]); }
                case 4, 5 -> store(a[0], value(a[1]));
                case 20 -> store(a[0], value(a[1]) + value(a[2]));
                case 47 -> moveSpeed = value(a[0]);
                case 50 -> direction = (float)(random.getAsDouble() * (a[1] - a[0]) + a[0]);
                case 57 -> move((int)a[0], a[1] - bossX, a[2] - bossY, false);
                // The displacement is moveSpeed * duration / 2 in the random direction; with speed
                // 2 over 120 frames that is 120 units, eased.
                case 61 -> move((int)a[0], Math.cos(direction) * moveSpeed * a[0] / 2,
                        Math.sin(direction) * moveSpeed * a[0] / 2, true);
                case 67, 69 -> {
                    // With the program's rank values (-1, 1, -3, 6), the count bonus is 16 * 9 /
                    // 32 = 4 in integer division, plus -3, so 1; the speed bonus is 16 * 2 / 32 -
                    // 1 = 0. The count never drops below 1.
                    int count = Math.max(1, (int)value(a[2]) + RANK * (rankCountHigh - rankCountLow) / 32 + rankCountLow);
                    double rankSpeedBonus = RANK * (rankSpeedHigh - rankSpeedLow) / 32 + rankSpeedLow;
                    // A speed of 0 stays 0; any other speed is raised to at least 0.3.
                    double speed = value(a[4]); if (speed != 0) speed = Math.max(0.3, speed + rankSpeedBonus);
                    float aim = (float)scene.aim(bossX, bossY), offset = normalize(value(a[6]));
                    for (int i = 0; i < count; i++) {
                        float angle = 0;
                        // Op 69 is a ring: bullets are spaced 2π / count apart, starting at the
                        // aim plus the offset.
                        if (in.op() == 69) { angle = aim; angle += i * (float)(2 * Math.PI) / count; angle += offset; }
                        else {
                            float spread = (float)value(a[7]);
                            // Op 67 is a fan that alternates sides: an odd count puts bullet 0 on
                            // the aim and pairs at ±k·spread, while an even count shifts the pairs
                            // by half a spread; with 2 bullets the angles are ±spread/2.
                            angle = (count & 1) != 0 ? (i + 1) / 2 * spread : i / 2 * spread + spread * .5F;
                            if ((i & 1) != 0) angle = -angle; angle += aim; angle += offset;
                        }
                        // Each bullet takes the interval, turn and final speed from the last op
                        // 82; a negative final speed means the bullet keeps its launch speed. Only
                        // bits 448 of a[8] are kept as the mode, so 68 becomes 64 and 132 becomes
                        // 128.
                        scene.emit(new Bullet(bossX, bossY, normalize(angle), speed, (int)a[0], (int)a[1],
                                (int)a[8] & 448, interval, turn, finalSpeed < 0 ? speed : finalSpeed));
                    }
                }
                case 82 -> { interval = (int)a[0]; turn = a[4]; finalSpeed = a[5]; }
                case 131 -> { rankSpeedLow = a[0]; rankSpeedHigh = a[1]; rankCountLow = (int)a[2]; rankCountHigh = (int)a[3]; }
                case 106 -> scene.sound((int)a[0]);
                case 93 -> scene.declare();
                // These opcodes are accepted and do nothing; any other opcode throws.
                case 97, 105, 112, 115 -> {}
                default -> throw new IllegalArgumentException("Demarcation opcode " + in.op());
            }
        }
        // The displacement computed here is applied at the start of the next step. Example: with
        // 120 frames, the first frame has u = 119/120, so p ≈ 0.0166 eased or 0.0083 linear. On
        // the last frame the boss snaps to the clamped target.
        if (remaining > 0) {
            double u = (double)(--remaining) / moveDuration, p = easing ? 1 - u * u : 1 - u;
            double tx = startX + moveX * p, ty = startY + moveY * p; axisX = tx - bossX; axisY = ty - bossY;
            if (remaining == 0) { bossX = clamp(tx, 32, 352); bossY = clamp(ty, 48, 144); axisY = axisX = 0; }
        }
        // clock is the program time that jumps rewind, while frame counts real frames toward
        // DURATION.
        clock++; frame++;
    }
}
