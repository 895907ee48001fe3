/*
 * Runs a timed instruction program one frame per step call, moving a boss point and sending
 * bullets, sounds and trail requests to a Scene. A Context holds the current sub's id, registers,
 * program counter, clock and compare result. Op 35 pushes that context and starts a child sub with
 * copied registers, and op 36 pops back, so only the top context's clock advances. Each step first
 * applies the previous frame's motion delta, then runs every due row, then derives the next delta
 * from any active move. Once frame reaches duration, step does nothing.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.function.DoubleSupplier;

public final class StageSixPattern {
    /**
     * Angle is in radians after normalize, kind is 5 for op 75 rows and 6 for op 70 rows, hue
     * comes from operand 1, and bounce from flag 0x800.
     */
    public record Bullet(double x, double y, double angle, double speed, int kind, int hue, boolean bounce) {
    }

    /**
     * Callbacks that step makes while running rows: capacity is checked before every bullet and a
     * value of zero or less ends the emission, sampleTrails feeds register -10004, and declare
     * runs on op 93.
     */
    public interface Scene {
        int capacity();

        void emit(Bullet bullet);

        int sampleTrails(DoubleSupplier random);

        void releaseTrails(double angle);

        void sound(int id);

        void declare();
    }

    /**
     * Each context owns its own register map, so writes made in a child sub never reach its
     * parent.
     */
    private static final class Context {
        final int sub;
        final HashMap<Integer, Double> registers = new HashMap<>();
        int pc;
        int clock;
        double compare;

        Context(int sub) {
            this.sub = sub;
        }
    }

    public static final double PX = 0.0578;
    public static final double RED_TRAIL_BOTTOM_DISTANCE = 20.0112;
    public final boolean red;
    public final int duration;
    public int frame;
    public double bossX = 192;
    public double bossY = 120;
    /**
     * Holds the parents suspended by op 35, newest on top; their pc already points past the
     * calling row, so a pop resumes right after it.
     */
    private final ArrayDeque<Context> stack = new ArrayDeque<>();
    private Context context;
    /**
     * Set by op 50 and op 47 and read only when op 61 starts a move, so in a table they must come
     * before that op 61 row.
     */
    private double direction;
    private double movSpeed;
    /**
     * Move state: the start point, the total offset, the length in frames and the frames left;
     * axisX and axisY are the per-frame deltas applied at the start of the next step.
     */
    private double startX;
    private double startY;
    private double moveX;
    private double moveY;
    private double axisX;
    private double axisY;
    private int remaining;
    private int moveDuration;
    private boolean easing;

    /**
     * Red runs 81 * 60 = 4860 frames starting at sub 43; otherwise it runs 900 frames starting at
     * sub 14.
     */
    public StageSixPattern(boolean red) {
        this(red, red ? 81 * 60 : 15 * 60);
    }

    public StageSixPattern(boolean red, int duration) {
        this.red = red;
        this.duration = duration;
        context = new Context(red ? 43 : 14);
    }

    // Operands between -10012 and -10001 name registers; anything else is a literal.
    private double value(double raw) {
        // A register that was never written reads as 0.0.
        return raw <= -10001 && raw >= -10012 ? context.registers.getOrDefault((int) raw, 0.0) : raw;
    }

    /**
     * Truncates both operands and sets the clock as well as the pc, so a target row whose time
     * exceeds the new clock waits for it.
     */
    private void jump(double clock, double pc) {
        context.clock = (int) clock;
        context.pc = (int) pc;
    }

    /**
     * A zero-frame move leaves remaining at 0, so step skips the motion block, the boss stays put
     * and moveDuration is never used as a divisor.
     */
    private void move(int frames, double dx, double dy, boolean ease) {
        moveDuration = frames;
        remaining = frames;
        startX = bossX;
        startY = bossY;
        moveX = dx;
        moveY = dy;
        easing = ease;
    }

    private static double clamp(double v, double low, double high) {
        return Math.max(low, Math.min(high, v));
    }

    /**
     * Wraps by whole turns using float-rounded π and 2π and repeats until the angle is in range;
     * for example 7.0 becomes about 0.717.
     */
    private static double normalize(double angle) {
        while (angle > 3.1415927410125732) {
            angle -= 6.2831854820251465;
        }
        while (angle < -3.1415927410125732) {
            angle += 6.2831854820251465;
        }
        return angle;
    }

    public void step(DoubleSupplier random, Scene scene) {
        if (frame >= duration) {
            return;
        }
        // Applies the delta computed at the end of the previous step, so a move shows one frame
        // late; x is clamped to 32..352 and y to 48..120.
        bossX = clamp(bossX + axisX, 32, 352);
        bossY = clamp(bossY + axisY, 48, 120);
        // Runs every due row in this frame; a jump back into rows that are already due would spin
        // forever, so the guard throws after 1000 rows.
        for (int guard = 0; ; guard++) {
            if (guard >= 1000) {
                throw new IllegalStateException("ECL instruction loop");
            }
            // Looked up again for every row because op 35 and op 36 swap the context mid-frame.
            StageSixProgram.Ins[] rows = StageSixProgram.sub(context.sub);
            if (context.pc >= rows.length || rows[context.pc].time() > context.clock) {
                break;
            }
            StageSixProgram.Ins ins = rows[context.pc++];
            double[] args = ins.args();
            switch (ins.op()) {
                case 4 -> context.registers.put((int) args[0], value(args[1]));
                // Operand 2 plus random times operand 1; with 6.2831854820251465 and
                // -3.1415927410125732 and a supplier in [0,1), the result lies in [-π, π).
                case 9 -> context.registers.put((int) args[0], value(args[2]) + random.getAsDouble() * value(args[1]));
                // An unset register counts as 0, so the first increment stores 1.
                case 18 -> context.registers.put((int) args[0], value(args[0]) + 1);
                case 27 -> context.compare = value(args[0]) - value(args[1]);
                // Jumps only when the last op 27 found its operands unequal.
                case 34 -> {
                    if (context.compare != 0) {
                        jump(args[0], args[1]);
                    }
                }
                case 2 -> jump(args[0], args[1]);
                // Decrements the register and jumps back while it is still above zero, so a start
                // value of 10 allows nine jumps.
                case 3 -> {
                    double v = value(args[2]) - 1;
                    context.registers.put((int) args[2], v);
                    if (v > 0) {
                        jump(args[0], args[1]);
                    }
                }
                // The child starts at pc 0 and clock 0 with a copy of the parent's registers, plus
                // -10001 and -10005 taken from operands 1 and 2; the parent's clock stays frozen
                // until op 36 pops it back.
                case 35 -> {
                    Context parent = context;
                    stack.push(parent);
                    context = new Context((int) args[0]);
                    context.registers.putAll(parent.registers);
                    context.registers.put(-10001, value(args[1]));
                    context.registers.put(-10005, value(args[2]));
                }
                // Popping when no parent is on the stack throws NoSuchElementException.
                case 36 -> context = stack.pop();
                case 47 -> movSpeed = value(args[0]);
                case 50 -> direction = value(args[0]) + random.getAsDouble() * (value(args[1]) - value(args[0]));
                case 57 -> move((int) value(args[0]), value(args[1]) - bossX, value(args[2]) - bossY, false);
                // Eased move of speed * frames / 2 along direction; 2.5 over 60 frames gives 75
                // units.
                case 61 -> move((int) value(args[0]), Math.cos(direction) * movSpeed * value(args[0]) / 2,
                        Math.sin(direction) * movSpeed * value(args[0]) / 2, true);
                // Op 70 fires rings and op 75 fires random spreads; count is operand 2, layers
                // operand 3 and flags operand 8.
                case 70, 75 -> {
                    int count = (int) value(args[2]);
                    int layers = (int) value(args[3]);
                    int kind = ins.op() == 75 ? 5 : 6;
                    int flags = (int) value(args[8]);
                    emission:
                    for (int layer = 0; layer < layers; layer++) {
                        for (int i = 0; i < count; i++) {
                            // Checked before each bullet, so a full scene cuts the rest of every
                            // layer, yet flag 0x200 below still plays the sound.
                            if (scene.capacity() <= 0) {
                                break emission;
                            }
                            double angle;
                            double speed;
                            if (ins.op() == 75) {
                                // Angle is uniform between operands 7 and 6, and speed between
                                // operands 5 and 4.
                                angle = value(args[7]) + random.getAsDouble() * (value(args[6]) - value(args[7]));
                                speed = value(args[5]) + random.getAsDouble() * (value(args[4]) - value(args[5]));
                            } else {
                                // Ring spacing is computed in float before the double offsets are
                                // added. Speed falls by equal steps per layer and never reaches
                                // operand 5; for example, 4 and 1 over two layers give 4, then
                                // 2.5.
                                angle = 2 * (float) Math.PI * i / count + layer * value(args[7]) + value(args[6]);
                                speed = value(args[4]) - (value(args[4]) - value(args[5])) * layer / layers;
                            }
                            scene.emit(new Bullet(bossX, bossY, normalize(angle), speed, kind, (int) value(args[1]),
                                    (flags & 0x800) != 0));
                        }
                    }
                    if ((flags & 0x200) != 0) {
                        scene.sound(0);
                    }
                }
                case 93 -> scene.declare();
                case 106 -> scene.sound((int) value(args[0]));
                case 121 -> {
                    // Mode 8 stores the value sampleTrails returns in -10004 for op 27 to test;
                    // mode 9 releases trails at a random angle in [-π, π).
                    if ((int) value(args[0]) == 8) {
                        context.registers.put(-10004, (double) scene.sampleTrails(random));
                    } else if ((int) value(args[0]) == 9) {
                        scene.releaseTrails(random.getAsDouble() * 6.2831854820251465 - 3.1415927410125732);
                    }
                }
                // Any other op is consumed with no effect.
                default -> {
                }
            }
        }
        if (remaining > 0) {
            // Decremented before use, so over n frames u runs from (n-1)/n down to 0 and the last
            // frame reaches the target. Easing uses 1 - u², which covers more ground early and
            // slows toward the end.
            remaining--;
            double u = (double) remaining / moveDuration;
            double p = easing ? 1 - u * u : 1 - u;
            double tx = startX + moveX * p;
            double ty = startY + moveY * p;
            axisX = tx - bossX;
            axisY = ty - bossY;
            // On the final frame the position is set directly and the deltas are zeroed, so no
            // leftover delta is applied next step.
            if (remaining == 0) {
                bossX = clamp(tx, 32, 352);
                bossY = clamp(ty, 48, 120);
                axisX = axisY = 0;
            }
        }
        // Only the current context's clock advances, which is why a running child holds back its
        // parent's timing.
        context.clock++;
        frame++;
    }
}
