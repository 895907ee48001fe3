/*
 * Runs one of two patterns chosen at construction. step returns the bullets for the current frame,
 * advances frame, and returns an empty list once frame reaches duration. Rainbow fires seven
 * coloured rings every 7 frames from frame 120 while bossY sinks. QED fires one 88-bullet ring per
 * wave, with speed, gap and next position driven by the caller's proxyLife.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * Rainbow and QED bullet pattern model, stepped once per frame.
 */
public final class RainbowQedPattern {
    public static final double PX = 0.0578;
    public static final double QED_RENDER_SCALE = 1.0;

    public final boolean qed;
    public final int duration;
    public int frame;
    public double bossY;

    private float rainbowBase = 0.87266463F;
    private int volley;
    private int nextWave = 180;
    private float offsetX;
    private float offsetY;

    private static final int[] COLORS = {2, 14, 13, 11, 8, 6, 4};
    private static final int[] COUNTS = {2, 3, 4, 2, 4, 3, 2};

    public record Bullet(double x, double y, double angle, double speed,
                         DanmakuType type, int hue) {
    }

    public RainbowQedPattern(boolean qed) {
        this.qed = qed;
        duration = qed ? 9000 : 1800;
        bossY = qed ? 80 : 64;
    }

    public static int proxyLife(int frame) {
        // Falls linearly from 6000 at frame 0 to 0 at frame 7200; frame 3600 gives 3000.
        return Math.max(0, 6000 - frame * 6000 / 7200);
    }

    public List<Bullet> step(DoubleSupplier random, int proxyLife) {
        ArrayList<Bullet> bullets = new ArrayList<>();
        if (frame >= duration) return bullets;

        // Reaches the 144 cap about 1667 frames after frame 120.
        bossY = qed ? 80 : Math.min(144, 64 + Math.max(0, frame - 120) * 96 / 2000.0);

        if (qed && frame == nextWave) {
            int life = frame >= 7200 ? 0 : Math.max(0, Math.min(6000, proxyLife));
            // Life 3000 gives speed 1.5 and wait 160, so the next wave comes 161 frames later.
            float speed = 2 - life / 6000.0F;
            int wait = 240 * life / 6000 + 40;
            float angle = (float) (random.getAsDouble() * (2 * (float) Math.PI)) - (float) Math.PI;
            ring(bullets, 192 + offsetX, 80 + offsetY, angle, 88, speed, DanmakuType.EOSD_RICE, 6);

            // The random area grows from 160 × 64 to 320 × 128 as life falls. The chosen offset
            // moves the next wave, not this one.
            float width = 320 - 160 * life / 6000.0F;
            float height = 128 - 64 * life / 6000.0F;
            float x = (float) (random.getAsDouble() * width) + (192 - width / 2);
            float y = (float) (random.getAsDouble() * height) + (96 - height / 2);
            offsetX = x - 192;
            offsetY = y - 80;
            nextWave = frame + wait + 1;
        } else if (!qed && frame >= 120 && (frame - 120) % 7 == 0) {
            float angle = rainbowBase;
            for (int group = 0; group < COLORS.length; group++) {
                ring(bullets, 192, bossY, angle, COUNTS[group], 2.6F, DanmakuType.EOSD_SHARD, COLORS[group]);
                angle += 0.1134464F;
            }
            // The base sweeps one way for 48 volleys and back for the next 48. Only the low side
            // needs wrapping here.
            rainbowBase += volley % 96 < 48 ? 0.1308997F : -0.1308997F;
            if (rainbowBase < -(float) Math.PI) rainbowBase += (float) (Math.PI * 2);
            volley++;
        }

        frame++;
        return bullets;
    }

    private static void ring(List<Bullet> out, double x, double y, float base, int count,
                             float speed, DanmakuType type, int hue) {
        base = normalize(base);
        for (int i = 0; i < count; i++) {
            // Spaces count bullets evenly around a full turn from the normalised base.
            float angle = i * (float) (Math.PI * 2) / count + base;
            out.add(new Bullet(x, y, normalize(angle), speed, type, hue));
        }
    }

    private static float normalize(float angle) {
        while (angle > (float) Math.PI) angle -= (float) (Math.PI * 2);
        while (angle < -(float) Math.PI) angle += (float) (Math.PI * 2);
        return angle;
    }
}
