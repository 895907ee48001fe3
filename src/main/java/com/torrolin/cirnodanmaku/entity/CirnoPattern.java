/*
 * Produces each frame's new bullets and the boss position for one of two patterns, chosen by
 * `perfectFreeze`. `step` is called once per frame: it applies the boss delta computed on the
 * previous frame, emits bullets according to the frame or phase, returns freeze/thaw/declare flags
 * for the caller to act on, and then advances the current move's interpolation. Randomness comes
 * from the caller's supplier and aiming from the `Aim` callback. Once `duration` frames have run,
 * `step` returns empty frames and changes nothing.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/** Frame-by-frame bullet emission and boss movement for the two Cirno spell patterns. */
public final class CirnoPattern {
    public static final double PX = 0.0578;
    public static final int RANK = 16;
    public final boolean perfectFreeze;
    public final int duration;
    public int frame;
    public double bossX = 192.0;
    public double bossY = 96.0;
    /**
     * Per-frame boss delta applied at the start of the next `step`, so the drawn position trails
     * the interpolated target by one frame.
     */
    private double axisX, axisY;
    private double moveX, moveY, startX, startY;
    /**
     * Frames left in the current 120-frame move; 0 means the boss is at rest.
     */
    private int remaining;
    private boolean easeOut;
    /**
     * Hues cycled through by the ring bursts.
     */
    private static final int[] COLORS = {6, 2, 10, 13, 14};

    public record Bullet(
            double x,
            double y,
            double angle,
            double speed,
            DanmakuType type,
            int hue) {}

    public record Frame(
            List<Bullet> bullets,
            boolean freeze,
            boolean thaw,
            boolean declare) {}

    @FunctionalInterface
    public interface Aim { double angle(double x, double y); }

    public CirnoPattern(boolean perfectFreeze) {
        this.perfectFreeze = perfectFreeze;
        this.duration = perfectFreeze ? 2400 : 2040;
    }

    public Frame step(DoubleSupplier rng, Aim aim) {
        ArrayList<Bullet> out = new ArrayList<>();
        if (frame >= duration) return new Frame(out, false, false, false);
        bossX = clamp(bossX + axisX, 32, 352);
        bossY = clamp(bossY + axisY, 48, 134);

        // The declaration also starts a 120-frame linear move that brings the boss back to (192,
        // 96).
        boolean declare = frame == (perfectFreeze ? 0 : 60);
        boolean freeze = false, thaw = false;
        if (declare) move(192 - bossX, 96 - bossY, false);

        if (perfectFreeze && frame >= 120) {
            // Frames after 120 form 630-frame cycles. Within each cycle there are random moves at
            // slices 0 and 270, 30 rings every 5 frames from slice 5 to 150 with `9 + stage`
            // bullets each, freeze at 210, aimed volleys every 10 frames from 280 to 330, and thaw
            // at 450.
            int stage = (frame - 120) / 630, slice = (frame - 120) % 630;
            if (slice == 0 || slice == 270) randomMove(rng, 2);
            if (slice >= 5 && slice <= 150 && slice % 5 == 0)
                scatter(out, rng, bossX, bossY - 12, stage + 9, 4.35, 1.175,
                        DanmakuType.EOSD_RING, COLORS[(slice / 5 - 1) % 5]);
            freeze = slice == 210;
            thaw = slice == 450;
            if (slice >= 280 && slice <= 330 && slice % 10 == 0) {
                int count = 8;
                // From the seventh cycle on, volleys are faster and the fan spacing is halved.
                double base = stage < 6 ? 4.35 : 5.35;
                double gap = stage < 6 ? 0.3926991 : 0.19634955;
                double a = aim.angle(bossX, bossY - 12);
                for (int layer = 0; layer < 3; layer++)
                    for (int i = 0; i < count; i++) {
                        // Offsets alternate sides in growing steps, ±0.5, ±1.5, ±2.5 and ±3.5
                        // gaps, so the 8 shots flank the aim and none flies straight at it.
                        double off = (i / 2 + .5) * gap * ((i & 1) == 0 ? 1 : -1);
                        // With base 4.35 the three layers fly at 4.35, 3.625 and 2.9.
                        double s = base - (base - 2.175) * layer / 3;
                        out.add(new Bullet(bossX, bossY - 12, a + off, s,
                                DanmakuType.EOSD_MEDIUM, 6));
                    }
            }
        } else if (!perfectFreeze && frame >= 180) {
            // Every 10 frames from 190, 12 shards burst from a random point within a 128 by 96 box
            // centred on the boss.
            if (frame >= 190 && (frame - 190) % 10 == 0) {
                double x = bossX + rng.getAsDouble() * 128 - 64;
                double y = bossY + rng.getAsDouble() * 96 - 48;
                scatter(out, rng, x, y, 12, 1.9, .35, DanmakuType.EOSD_SHARD, 6);
            }
            if ((frame - 180) % 120 == 0) randomMove(rng, 1.2);
        }

        if (remaining > 0) {
            // `remaining` is decremented first, so the first frame uses u = 119/120 and the last
            // uses u = 0, which reaches the target exactly.
            double u = --remaining / 120.0;
            // Random moves ease out (quick start, slow arrival); the declaration's re-centre is
            // linear.
            double p = easeOut ? 1 - u * u : 1 - u;
            double nx = startX + moveX * p, ny = startY + moveY * p;
            axisX = nx - bossX;
            axisY = ny - bossY;
            if (remaining == 0) {
                bossX = clamp(nx, 32, 352);
                bossY = clamp(ny, 48, 134);
                axisX = axisY = 0;
            }
        }

        frame++;
        return new Frame(out, freeze, thaw, declare);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private void randomMove(DoubleSupplier rng, double speed) {
        // Random heading in roughly -pi to pi; the move covers 60 frames' worth of speed over 120
        // frames.
        double a = rng.getAsDouble() * 6.2831854 - 3.1415927;
        move(Math.cos(a) * speed * 60, Math.sin(a) * speed * 60, true);
    }

    /**
     * Stores the displacement relative to the current position; a new call replaces any move
     * already in progress.
     */
    private void move(double x, double y, boolean easeOut) {
        startX = bossX;
        startY = bossY;
        moveX = x;
        moveY = y;
        remaining = 120;
        this.easeOut = easeOut;
    }

    private static void scatter(List<Bullet> out, DoubleSupplier rng, double x, double y,
            int count, double maxSpeed, double minSpeed, DanmakuType type, int hue) {
        for (int i = 0; i < count; i++) {
            double a = rng.getAsDouble() * 6.2831854 - 3.1415927;
            // Draws two random numbers per bullet, angle then speed, so changing this order
            // changes every later bullet from the same sequence. The speed is uniform between
            // `minSpeed` and `maxSpeed`.
            double s = minSpeed + rng.getAsDouble() * (maxSpeed - minSpeed);
            out.add(new Bullet(x, y, a, s, type, hue));
        }
    }
}
