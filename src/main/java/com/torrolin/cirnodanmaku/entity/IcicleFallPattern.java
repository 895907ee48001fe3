package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/** Native ICICLE FALL clock, bullet table, and progressive column angles. */
public final class IcicleFallPattern {
    public static final int DURATION = 30 * 60;
    public static final double PX = 0.0578;

    public record Bullet(
        double x, double y, double angle, double speed,
        DanmakuType type, int hue, double turn, double turnSpeed
    ) {}

    public int frame;
    private float right;
    private float left;

    /** `random` supplies the per-volley jitter. */
    public List<Bullet> step(DoubleSupplier random, double toPlayer, double playerY) {
        final var result = new ArrayList<Bullet>();
        // frame is incremented here, so volleys come every 27 frames from frame 120 and stop once
        // frame passes DURATION.
        final var age = frame++ - 120;
        if (age < 0 || frame > DURATION || age % 27 != 0) return result;

        final var volley = age / 27;
        final var tier = volley % 11;
        final var stage = volley / 11;
        if (tier == 0) {
            right = -0.19634955f;
            left = -2.9452431f;
        }

        // The column angles restart every 11 volleys; both columns share
        // one jitter sample.
        final float spread = (float) (random.getAsDouble() * 0.04908738657832146);
        // Later stages add groups: 3 for the first three rounds of 11 volleys, then 4, then 5.
        final int groups = stage < 3 ? 3 : stage < 6 ? 4 : 5;
        column(result, right + spread, groups,
            1.5707964f, 1.6f);
        column(result, left - spread, groups,
            -1.5707964f, 1.4f);
        right += 0.09817477f;
        left -= 0.09817477f;

        // Aimed fans get rarer as playerY grows.
        final int fanEvery = playerY < 192 ? 1
            : playerY < 256 ? 2 : 3;
        // With fanEvery 1, every volley has a fan; with 2 or 3, only volleys where (11 - tier)
        // divides evenly get one: the odd tiers for 2, tiers 2, 5 and 8 for 3.
        if ((11 - tier) % fanEvery == 0) {
            for (int i = 0; i < 5; i++) {
                // The five offsets are 0, ±15° and ±30° in radians.
                final double offset = (i + 1) / 2 * 0.2617994f
                    * ((i & 1) == 0 ? 1 : -1);
                result.add(new Bullet(
                    192, 84, normalize(toPlayer + offset), 2.0,
                    DanmakuType.EOSD_MEDIUM, 13, 0, 0));
            }
        }
        return result;
    }

    private static void column(
        List<Bullet> result,
        float angle,
        int groups,
        float turn,
        float turnSpeed
    ) {
        // Layers start at 6.5 pixels per frame, each one slower than the last.
        for (int group = 0; group < groups; group++) {
            result.add(new Bullet(
                192, 84, normalize(angle),
                6.5f - 6.0f * group / groups,
                DanmakuType.EOSD_SHARD, 6, turn, turnSpeed));
        }
    }

    private static double normalize(double value) {
        while (value > Math.PI) value -= Math.PI * 2;
        while (value < -Math.PI) value += Math.PI * 2;
        return value;
    }
}
