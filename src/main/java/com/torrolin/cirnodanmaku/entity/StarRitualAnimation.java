/*
 * Eases an effect in over 15 of 17 countdown units: from remaining 17 to 2, scale shrinks
 * quadratically from 3.0 to 0.5 while alpha rises from 0 to 1 in 1/255 steps.
 */
package com.torrolin.cirnodanmaku.entity;

public final class StarRitualAnimation {
    private StarRitualAnimation() {
    }

    public static double scale(double remaining) {
        double animationTime = 15.0;
        double elapsed = 17.0 - remaining;
        double u = Math.clamp(elapsed / animationTime, 0.0, 1.0);
        return 0.50 + 2.50 * (1.0 - u) * (1.0 - u);
    }

    public static double alpha(double remaining) {
        double animationTime = 15.0;
        double elapsed = 17.0 - remaining;
        double u = Math.clamp(elapsed / animationTime, 0.0, 1.0);
        return (int) (255.0 * u) / 255.0;
    }
}
