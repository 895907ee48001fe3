/*
 * Interprets instruction rows from ScarletProgram, one frame per step. Each step first applies the
 * boss offset left by the previous frame. It then runs every row whose time is at or below the
 * current context's clock and finishes by interpolating any move in progress. Calls push the
 * current context onto a stack, and returns pop it. Output goes through the Scene callbacks:
 * emitted bullets, aim angles, declarations, effects and sounds.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.function.DoubleSupplier;

/** Scarlet 弹幕的 ECL 指令解释执行；-10005 至 -10008 号寄存器按 float 精度保存。 */
public final class ScarletPattern {
    public static final double PX = 0.0578;
    public static final int DURATION = 1800;
    public double bossX = 192, bossY = 120;
    public int frame;
    /**
     * direction is set by op 50 and movSpeed by op 47, and op 61 reads both.
     */
    private double direction, movSpeed;
    private double startX, startY, moveX, moveY, axisX, axisY;
    private int remaining, moveDuration;
    private boolean easing;

    public record Bullet(double x, double y, double angle, double speed, int sprite, int hue) {}

    /** -10021 表示朝自机的角度，-10012 至 -10001 为寄存器，其余按字面值处理。 */
    private double value(double i, Scene s) {
        if (i == -10021) return (float) s.aim(bossX, bossY);
        // Values outside -10012 to -10001 are literals, and unset registers read as 0.
        if (i > -10001 || i < -10012) return i;
        return context.registers.getOrDefault((int) i, 0d);
    }
    private void set(double i, double v) { context.registers.put((int) i, i >= -10008 && i <= -10005 ? (float) v : v); }
    /**
     * Because jump also resets the clock, rows after the label whose time is at or below the new
     * clock run in the same frame.
     */
    private void jump(double time, double label) { context.clock = (int) time; context.pc = (int) label; }
    private void move(int duration, double dx, double dy, boolean curve) {
        moveDuration = duration; remaining = duration; startX = bossX; startY = bossY; moveX = dx; moveY = dy; easing = curve;
    }
    private static double clamp(double v, double min, double max) { return Math.max(min, Math.min(max, v)); }
    private static float normalize(double value) {
        float angle = (float) value; for (; angle > 3.1415927F; angle -= 6.2831855F);
        for (; angle < -3.1415927F; angle += 6.2831855F); return angle;
    }
    public void step(DoubleSupplier rnd, Scene s) {
        if (frame >= DURATION) return;
        // The offset stored at the end of the previous step is applied first, so instructions and
        // emitted bullets see that motion.
        bossX = clamp(bossX + axisX, 32, 352); bossY = clamp(bossY + axisY, 48, 120);
        for (int guard = 0; ; guard++) {
            // More than 1000 rows executed in one frame throws rather than hanging.
            if (guard >= 1000) throw new IllegalStateException("Scarlet ECL loop");
            var rows = ScarletProgram.sub(context.sub);
            // Execution stops at the end of the sub, or at a row scheduled for a later clock.
            if (context.pc >= rows.length || rows[context.pc].time() > context.clock) break;
            var ins = rows[context.pc++]; double[] a = ins.args();
            switch (ins.op()) {
                case 2 -> jump(a[0], a[1]);
                // Decrements the counter and jumps while it is still positive: starting from 3 it
                // jumps twice and falls through on the third pass.
                case 3 -> { set(a[2], value(a[2], s) - 1); if (value(a[2], s) > 0) jump(a[0], a[1]); }
                case 4 -> set(a[0], value(a[1], s));
                case 18 -> set(a[0], value(a[0], s) + 1);
                case 20 -> set(a[0], value(a[1], s) + value(a[2], s));
                case 21 -> set(a[0], value(a[1], s) - value(a[2], s));
                // The callee starts at pc 0 and clock 0 with a copy of the caller's registers. Its
                // register changes are lost when op 36 restores the parent, whose pc already
                // points past the call.
                case 35 -> {
                    // 调用子程序：保存当前上下文，新上下文继承寄存器
                    Context parent = context;
                    stack.push(parent);
                    context = new Context((int) a[0]);
                    context.registers.putAll(parent.registers);
                    set(-10001, a[1]); set(-10005, a[2]);
                }
                case 36 -> context = stack.pop();
                case 57 -> move((int) a[0], a[1] - bossX, a[2] - bossY, false);
                // Eased move covering movSpeed × duration / 2 along direction.
                case 61 -> move((int) a[0], Math.cos(direction) * movSpeed * a[0] / 2, Math.sin(direction) * movSpeed * a[0] / 2, true);
                case 47 -> movSpeed = value(a[0], s);
                // direction is uniform between a[0] and a[1], rounded to float.
                case 50 -> direction = (float) (rnd.getAsDouble() * (a[1] - a[0]) + a[0]);
                case 68, 75 -> {
                    // Op 68 fires a[2] identical bullets at base with speed a[4]. Op 75 draws each
                    // angle between second and base and each speed between a[5] and a[4].
                    double base = normalize(value(a[6], s)), second = value(a[7], s);
                    for (int i = 0; i < (int) a[2]; i++) {
                        double angle = ins.op() == 75 ? (float) (rnd.getAsDouble() * (float) (base - second) + second) : base;
                        double speed = ins.op() == 75 ? (float) (rnd.getAsDouble() * (a[4] - a[5]) + a[5]) : a[4];
                        s.emit(new Bullet(bossX, bossY, normalize(angle), speed, (int) a[0], (int) a[1]));
                    }
                }
                case 93 -> s.declare();
                case 118 -> s.effect((int) a[0], (int) a[1]);
                case 106 -> s.sound((int) a[0]);
                // These ops are accepted and ignored, and any other op throws.
                case 77, 81, 96, 97, 98, 105, 112, 115, 116, 117, 131 -> {}
                default -> throw new IllegalArgumentException("Scarlet opcode " + ins.op());
            }
        }
        if (remaining > 0) {
            remaining--; double u = (double) remaining / moveDuration;
            // Example with duration 4, eased: remaining 3 gives u 0.75 and t 0.4375. The offset is
            // stored and applied at the start of the next step, and on the last frame the position
            // is set directly and the offset cleared.
            double t = easing ? 1 - u * u : 1 - u, x = startX + moveX * t, y = startY + moveY * t;
            axisX = x - bossX; axisY = y - bossY;
            if (remaining == 0) { bossX = clamp(x, 32, 352); bossY = clamp(y, 48, 120); axisX = axisY = 0; }
        }
        // Only the current context's clock advances, so a caller's clock is paused while a
        // subroutine runs.
        context.clock++; frame++;
    }
    public interface Scene {
        void emit(Bullet bullet); double aim(double x, double y); void declare();
        void effect(int mode, int size); void sound(int id);
    }
    private static final class Context {
        final int sub; int pc, clock;
        final HashMap<Integer, Double> registers = new HashMap<>(); Context(int sub) { this.sub = sub; }
    }
    /**
     * Execution starts in sub 38.
     */
    private Context context = new Context(38);
    private final ArrayDeque<Context> stack = new ArrayDeque<>();
}
