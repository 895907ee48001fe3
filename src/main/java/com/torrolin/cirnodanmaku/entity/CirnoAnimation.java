package com.torrolin.cirnodanmaku.entity;

/**
 * 60 Hz animation curves for bullet spawn and flash effects. Alpha values are truncated to
 * whole 0-255 steps before being scaled back to 0-1.
 */
public final class CirnoAnimation {
    private CirnoAnimation() {}

    /**
     * Spawn prefix runs from 16 down to 1, so scale shrinks from 3.0 towards 1.0 in twelfth steps,
     * e.g. 16 gives 2.92.
     */
    public static double spawnScale(double source) {
        return 3.0 - (17.0 - source) * 0.083333336;
    }

    public static double spawnAlpha(double source) {
        // At 16 this is (int)9 = 9, so 9/255; at 1 it is (int)144 = 144/255.
        return (int) (144.0 * (17.0 - source) / 16.0) / 255.0;
    }

    public static double fastSpawnScale(double source) {
        return 2.0 - (11.0 - source) * 0.071428575;
    }

    public static double fastSpawnAlpha(double source) {
        // Opacity stops rising after 8 frames, giving 144/255 from 3 down to 1.
        return (int) (144.0 * Math.min(1.0, (11.0 - source) / 8.0)) / 255.0;
    }

    public static double flashScale(int age) {
        return 0.5 + (age + 2) * 0.3;
    }

    public static double flashAlpha(int age) {
        // Fades to zero by age 38, clamped so later ages stay at 0.
        return Math.max(0, (int) (255.0 - 255 * (age + 2) / 40.0)) / 255.0;
    }
}
