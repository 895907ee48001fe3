/*
 * Generates a fixed cycle in native frames: each step call returns the bullets and lasers for the
 * current frame, then advances frame by one. From frame START, every fourth frame emits two fans
 * from a radius-128 circle around (192, 128), at two angles that rotate in opposite directions by
 * ANGLE_STEP. From frame START + 370, every 60 frames emits one laser at each familiar's fully
 * moved-out position. Once frame reaches DURATION, step returns empty lists and frame stops
 * advancing.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.List;

/** Deterministic fire-rat cycle in native frames. */
public final class FireRatPattern {
    /** Blocks per native pixel. */
    public static final double PX = 0.0578;
    public static final int DURATION = 3720;
    public static final int START = 90;

    public record Bullet(double x, double y, double angle, double acceleration) {}
    public record Laser(int familiar, double x, double y) {}
    public record Events(List<Bullet> bullets, List<Laser> lasers) {}

    private static final double ANGLE_STEP = 0.19039955735206604;
    private static final double FAN_STEP = 0.3141592741012573;

    public int frame;
    /**
     * The two fan angles start on opposite sides of the circle, at 0 and -π.
     */
    private float positiveAngle = 0.0f;
    private float negativeAngle = -3.1415927f;

    // Outward directions of the four familiars.
    private static final double[] DIRECTIONS = {
        -0.39269909262657166, 0.39269909262657166, 2.7488934993743896, -2.7488934993743896
    };

    /**
     * Familiars move out from the centre (192, 128) along their fixed direction, up to 180 pixels
     * scaled by the eased progress.
     */
    public static double familiarX(int index, int familiarFrame) {
        return 192 + Math.cos(DIRECTIONS[index]) * 180 * progress(familiarFrame);
    }

    public static double familiarY(int index, int familiarFrame) {
        return 128 + Math.sin(DIRECTIONS[index]) * 180 * progress(familiarFrame);
    }

    /**
     * Quadratic ease-out over 60 frames. Example: familiarFrame 29 gives fraction 0.5, then 1 -
     * 0.5² = 0.75; frame 59 and later give 1.
     */
    private static double progress(int familiarFrame) {
        final var fraction = Math.clamp((familiarFrame + 1) / 60.0, 0.0, 1.0);
        final var outward = 1.0 - fraction;
        return 1.0 - outward * outward;
    }

    /**
     * Wraps the angle into [-π, π] so the rotating angles do not grow without bound.
     */
    private static float normalize(float angle) {
        while (angle > 3.1415927f) angle -= 6.2831855f;
        while (angle < -3.1415927f) angle += 6.2831855f;
        return angle;
    }

    public Events step() {
        final var bullets = new ArrayList<Bullet>();
        final var lasers = new ArrayList<Laser>();
        if (frame >= DURATION) return new Events(bullets, lasers);
        if (frame >= START && (frame - START) % 4 == 0) {
            fan(bullets, positiveAngle);
            fan(bullets, negativeAngle);
            // Both angles are kept as floats, so each step is rounded to float before wrapping.
            positiveAngle = normalize((float) (positiveAngle + ANGLE_STEP));
            negativeAngle = normalize((float) (negativeAngle - ANGLE_STEP));
        }
        // Lasers begin at frame 460, after the familiars have had time to move out.
        if (frame >= START + 370 && (frame - START - 370) % 60 == 0) {
            for (int i = 0; i < 4; i++) {
                // Familiars have finished moving out after 60 frames.
                lasers.add(new Laser(i, familiarX(i, 60), familiarY(i, 60)));
            }
        }
        frame++;
        return new Events(bullets, lasers);
    }

    private static void fan(List<Bullet> result, double angle) {
        // Each fan starts on the radius-128 circle at its angle.
        final var x = 192 + Math.cos(angle) * 128.0;
        final var y = 128 + Math.sin(angle) * 128.0;
        // Three bullets at 0 and ±FAN_STEP, then two at ±FAN_STEP / 2.
        for (int count : new int[] {3, 2}) {
            for (int i = 0; i < count; i++) {
                double offset = count == 3
                    ? (i + 1) / 2 * FAN_STEP
                    : i / 2 * FAN_STEP + FAN_STEP / 2;
                if ((i & 1) != 0) offset = -offset;
                final var direction = angle + offset;
                // Each bullet spawns 2 pixels back from the circle point along its own direction;
                // the three-bullet group and the two-bullet group use accelerations of opposite
                // sign.
                result.add(new Bullet(
                    x - Math.cos(direction) * 2,
                    y - Math.sin(direction) * 2,
                    direction, count == 3 ? 0.008333333767950535 : -0.02500000037252903));
            }
        }
    }
}
