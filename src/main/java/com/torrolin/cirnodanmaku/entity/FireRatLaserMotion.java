package com.torrolin.cirnodanmaku.entity;

/** Tail and head offsets of a moving laser, in native pixels. */
public final class FireRatLaserMotion {
    public static final double FIRE_RAT_SPEED = 2.700000047683716;
    public static final double FIRE_RAT_LENGTH = 80.0;
    public static final double LONG_NECK_JEWEL_SPEED = 3.0;
    public static final double LONG_NECK_JEWEL_LENGTH = 100.0;

    public final double speed;
    public final double length;
    public double start;
    public double end;

    public FireRatLaserMotion() {
        this(FIRE_RAT_SPEED, FIRE_RAT_LENGTH);
    }

    public FireRatLaserMotion(double speed, double length) {
        this.speed = speed;
        this.length = length;
    }

    /** One frame: the head moves by speed, the tail trails it by length. */
    public void step() {
        end += speed;
        // The tail stays at 0 until the head has travelled length pixels, so the beam grows first
        // and only then moves as a whole.
        start = Math.max(0.0, end - length);
    }

    public double center() { return (start + end) / 2.0; }
}
