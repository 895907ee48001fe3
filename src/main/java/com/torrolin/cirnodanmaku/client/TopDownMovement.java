/*
 * Turns stick-style strafe and forward input into a horizontal move for one tick in world
 * coordinates, rotated by the view's yaw. The step has a fixed length that depends only on whether
 * focus mode is on.
 */
package com.torrolin.cirnodanmaku.client;

public final class TopDownMovement {

    // Horizontal speeds in blocks per tick
    public static final double PIXEL_BLOCKS = 0.0578;
    /**
     * Fast is 12 times PIXEL_BLOCKS (0.0578 × 12 = 0.6936), and slow is 6 times.
     */
    public static final double FAST_PER_TICK = 0.6936;
    public static final double SLOW_PER_TICK = 0.3468;

    public record Horizontal(double x, double z) {}

    private TopDownMovement() {
    }

    public static Horizontal horizontal(double strafe, double forward, double yawDegrees, boolean focused) {
        double length = Math.hypot(strafe, forward);
        // Input with almost no length gives no movement, which also avoids dividing by zero below.
        if (length < 1.0e-8) {
            return new Horizontal(0.0, 0.0);
        }
        // Dividing by the length makes every input direction move the same distance. For example,
        // strafe 1 and forward 1 give a length of √2, yet the step is still 0.6936.
        double speed = (focused ? SLOW_PER_TICK : FAST_PER_TICK) / length;
        double yaw = Math.toRadians(yawDegrees);
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Rotates the normalized input by the yaw angle.
        return new Horizontal(
                (strafe * cos - forward * sin) * speed,
                (forward * cos + strafe * sin) * speed);
    }
}
