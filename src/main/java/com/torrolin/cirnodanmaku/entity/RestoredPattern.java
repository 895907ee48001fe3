/*
 * Produces two boss bullet patterns frame by frame. Each step call handles the current frame,
 * returns the bullets spawned on it, advances any boss move in progress and then increments frame.
 * All movement state is shared through the base class: move records a start point and an offset,
 * and advanceBoss eases toward it over later calls. Callers must call step once per frame in
 * order, and it returns an empty list once frame reaches duration.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * Mercury 与 Apollo 弹幕模式的复刻。
 * bossX/bossY 为场地像素坐标，移动时限制在固定边界内。
 */
public abstract class RestoredPattern {
    public static final double PX = 0.0578;
    /**
     * The starting X of 192 is the midpoint of the 32 to 352 range that advanceBoss clamps to.
     */
    public double bossX = 192;
    public double bossY;
    public int frame;
    public final int duration;
    protected double startX;
    protected double startY;
    protected double deltaX;
    protected double deltaY;
    /**
     * movementAge starts equal to movementDuration, so advanceBoss does nothing until the first
     * move call.
     */
    protected int movementAge = 90;
    protected int movementDuration = 90;

    public record Bullet(
        DanmakuType type, int hue, double x, double y, double angle,
        double speed, int waitBefore, int waitAfter, double turn, int afterHue
    ) {}

    protected RestoredPattern(int duration, double y) { this.duration = duration; bossY = y; }
    /**
     * The pattern depends on the order in which random values are drawn, so reordering draws
     * changes every later value.
     */
    public abstract List<Bullet> step(DoubleSupplier random, double aim, double playerX);

    /** 按减速曲线推进当前移动，并把 Boss 限制在场地内。 */
    protected void advanceBoss(double maxY) {
        if (movementAge >= movementDuration) return;
        // Ease-out curve t = 1 - (1 - t)^2: with a duration of 90, age 45 gives 0.75 of the offset
        // and age 90 gives all of it, which ends the move. Each frame is clamped on its own, so a
        // target out of bounds leaves the boss stopped at the edge.
        double t = ++movementAge / (double) movementDuration;
        t = 1 - (1 - t) * (1 - t);
        bossX = Math.max(32, Math.min(352, startX + deltaX * t));
        bossY = Math.max(48, Math.min(maxY, startY + deltaY * t));
    }
    /**
     * Starts a new move from the current position.
     */
    protected void move(double angle, double distance, int duration) {
        // The start point is the current position, so calling move during a move restarts it from
        // wherever the boss is.
        startX = bossX; startY = bossY; deltaX = Math.cos(angle) * distance; deltaY = Math.sin(angle) * distance;
        movementDuration = duration; movementAge = 0;
    }
    /**
     * Wraps into [-π, π] by whole turns, one loop pass per turn; NaN fails both tests and is
     * returned unchanged.
     */
    public static double normalize(double value) {
        while (value > Math.PI) value -= Math.PI * 2;
        while (value < -Math.PI) value += Math.PI * 2;
        return value;
    }

    public static final class Mercury extends RestoredPattern {
        private double pairAngle;
        public Mercury() { super(2400, 80); }
        @Override public List<Bullet> step(DoubleSupplier rnd, double aim, double playerX) {
            var out = new ArrayList<Bullet>();
            if (frame >= duration) return out;
            if (frame >= 120) {
                // From frame 120 on, time runs in 370-frame cycles; for example, frame 530 gives
                // localLoop 1 and local 40.
                int localLoop = (frame - 120) / 370, local = (frame - 120) % 370;
                if (local < 320 && local % 20 == 0) {
                    // Waves 0, 2, 4 and so on of a cycle draw a new pairAngle, and the odd waves
                    // reuse it with the other hue and the opposite turn sign.
                    boolean twin = (local / 20) % 2 == 0;
                    if (twin) pairAngle = rnd.getAsDouble() * 6.2831855 - 3.1415927;
                    // The ring grows by one bullet per cycle: 15 in the first cycle, and 21 in
                    // cycle 6, the last one before frame 2400.
                    int perWave = 15 + localLoop;
                    // Each wave is two evenly spaced rings. Layer 0 moves at speed 1.5, and layer
                    // 1 moves at 1.15 and is shifted 0.349 rad in the turn direction.
                    for (int l = 0; l < 2; l++) for (int i = 0; i < perWave; i++) out.add(new Bullet(
                        DanmakuType.EOSD_MEDIUM, twin ? 14 : 8, bossX, bossY,
                        aim + pairAngle + Math.PI * 2 * i / perWave + l * (twin ? 1 : -1) * 0.34906584,
                        1.5 - 0.7 * l / 2.0, 0, 0, (twin ? 1 : -1) * 0.012271847, 0
                    ));
                }
                // The 90-frame move starting at local 320 runs 40 frames into the next cycle, so
                // that cycle's first waves spawn from a boss still in motion.
                if (local == 320) move(rnd.getAsDouble() * 6.2831855 - 3.1415927, 67.5, 90);
            }
            // The boss moves after bullets are built, so this frame's bullets use the position
            // from before this frame's motion.
            advanceBoss(144); frame++; return out;
        }
    }

    public static final class Apollo extends RestoredPattern {
        public record Charge(int id, int born, double x, double y, double angle, double scale, double rotation) {}
        public final List<Charge> charges = new ArrayList<>();
        public Apollo() { super(4200, 128); }
        @Override public List<Bullet> step(DoubleSupplier rnd, double aim, double playerX) {
            var out = new ArrayList<Bullet>();
            if (frame >= duration) return out;
            // Frames 90 to 121 add four charges each, 128 in total, with ids 0 to 127 taken from
            // the list size. Each charge draws three random values in this order: scale, rotation,
            // angle.
            if (frame >= 90 && frame < 122) for (int i = 0; i < 4; i++) {
                double scale = 1.5 + rnd.getAsDouble(), rotation = rnd.getAsDouble() * 0.2617994 - 0.1308997;
                charges.add(new Charge(
                    charges.size(), frame, bossX, bossY,
                    rnd.getAsDouble() * Math.PI * 2 - Math.PI,
                    scale, rotation
                ));
            }
            // Bursts fall at 182 + 484k, which is nine times before frame 4200. The inner layer
            // has radius 48 and direction +1, and the outer layer has radius 96 and direction -1.
            if (frame >= 182 && (frame - 182) % 484 == 0) for (int l = 0; l < 2; l++) {
                double theta = rnd.getAsDouble() * 6.2831855 - 3.1415927, radius = l == 0 ? 48 : 96;
                double direction = l == 0 ? 1 : -1;
                // 32 steps of 0.19634955 rad make one full turn around the boss, and each step
                // fires 11 bullets, so a burst has 704.
                for (int ring = 0; ring < 32; ring++) {
                    double x = bossX + Math.cos(theta) * radius, y = bossY + Math.sin(theta) * radius;
                    // 发射点取旋转前的角度，子弹方向取旋转后的角度
                    theta = normalize(theta + direction * 0.19634955);
                    for (int branch = 0; branch < 11; branch++) {
                        // Branches alternate around theta: 0, -1, +1, -2, +2 … up to ±5 steps.
                        int number = (branch + 1) / 2;
                        double angle = theta + (((branch & 1) != 0) ? -number : number) * 0.24543692;
                        // waitBefore falls from 64 and waitAfter rises from 30 as ring grows, so
                        // their sum stays 94 for every ring. The turn sign alternates between even
                        // and odd rings.
                        out.add(new Bullet(
                            DanmakuType.IN_DARK, l == 0 ? 5 : 1, x, y, angle, 3.5,
                            64 - ring * 2, 30 + ring * 2, (ring & 1) == 0 ? -2.5132742 : 2.5132742,
                            l == 0 ? 2 : 6
                        ));
                    }
                }
            }
            // Moves fall 164 frames after each burst. Heading is drawn from [3π/4, 5π/4) if the
            // player is left of the boss and from [-π/4, π/4) otherwise.
            if (frame >= 346 && (frame - 346) % 484 == 0) {
                double heading = playerX < bossX
                    ? rnd.getAsDouble() * 1.5707964 + 2.3561945
                    : rnd.getAsDouble() * 1.5707964 - 0.78539819;
                heading = normalize(heading);
                // Near the left edge, headings with a leftward X are mirrored across the vertical
                // axis: for example, 2.8 at bossX 100 becomes π - 2.8 ≈ 0.34. The right edge
                // mirrors rightward headings the same way.
                if (bossX < 128) { if (heading > Math.PI / 2) heading = Math.PI - heading;
                    else if (heading < -Math.PI / 2) heading = -Math.PI - heading; }
                if (bossX > 256) { if (heading < Math.PI / 2 && heading >= 0) heading = Math.PI - heading;
                    else if (heading > -Math.PI / 2 && heading <= 0) heading = -Math.PI - heading; }
                // When bossY is between 80 and 96 both flips can run, and a heading of -0.5
                // becomes 0.5 and then -0.5 again, so in that band the final heading is never
                // positive.
                if (bossY < 96 && heading < 0) heading = -heading;
                if (bossY > 80 && heading > 0) heading = -heading;
                // 60 px over 60 frames, ending long before the next move 484 frames later.
                move(heading, 60, 60);
            }
            advanceBoss(128); frame++; return out;
        }
    }
}
