package com.torrolin.cirnodanmaku.entity;

/** Scarlet 激光的半宽与透明度动画曲线。 */
public final class ScarletAnimation {
    private ScarletAnimation() {}

    public static double halfWidth(int kind, double frame) {
        // The frame is clamped to [0, end], where end is 11, 33 or 25 depending on kind. Any other
        // kind is rejected.
        frame = Math.min(kind == 21 ? 11 : kind == 22 ? 33 : 25, Math.max(0, frame));
        return switch (kind) {
            case 21 -> 0.867 * (2 - (11 - frame) * (1 / 14f));
            case 22 -> 0.867 * (6 - (33 - frame) * 0.1f);
            case 23 -> 1.8496 * (2 - (25 - frame) * (1 / 24f));
            default -> throw new IllegalArgumentException("kind " + kind);
        };
    }

    public static double alpha(int kind, double frame) {
        double age = Math.max(0, (kind == 21 ? 11 : kind == 22 ? 33 : 25) - frame);
        int target = kind == 23 ? 255 : 144, rampFrames = kind == 21 ? 8 : 32;
        // Alpha is quantised to an integer from 0 to 255 before scaling. It ramps over
        // `rampFrames` frames counted back from the end frame.
        return (int) (target * Math.min(1, age / rampFrames)) / 255.0;
    }
}
