/*
 * Maps an appearance countdown to scale, opacity and a halo flag. As remaining frames fall from 10
 * to 2, scale shrinks from 3.0 to 0.5 and alpha rises from 0 to 1 in 1/255 steps.
 */
package com.torrolin.cirnodanmaku.entity;

public final class MountainAnimation {
    private MountainAnimation() {
    }

    public static double scale(double remainingFrames) {
        double p = Math.clamp((10.0 - remainingFrames) / 8.0, 0.0, 1.0);
        double inverse = 1.0 - p;
        return 0.5 + 2.5 * inverse * inverse;
    }

    public static double alpha(double remainingFrames) {
        double p = Math.clamp((10.0 - remainingFrames) / 8.0, 0.0, 1.0);
        return (int) (255.0 * p) / 255.0;
    }

    public static boolean halo(double remainingFrames) {
        return remainingFrames > 1;
    }
}
