// Stand-in for the game's position interpolator (class_10584): eases an entity toward a target over some ticks.
package net.minecraft;

public class class_10584 {
    private final class_1297 entity;
    private final int duration;
    private class_243 target;
    private float targetYaw;
    private float targetPitch;
    private int steps;

    public class_10584(class_1297 entity, int duration) {
        this.entity = entity;
        this.duration = duration;
    }

    public class_10584(class_1297 entity) {
        this(entity, 3);
    }

    /** Sets a new target (what a position update from the server does). */
    public void setTarget(class_243 pos, float yaw, float pitch) {
        if (duration <= 0) {
            entity.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            entity.method_36456(yaw);
            entity.method_36457(pitch);
            steps = 0;
            return;
        }
        target = pos;
        targetYaw = yaw;
        targetPitch = pitch;
        steps = duration;
    }

    public boolean isInterpolating() {
        return steps > 0;
    }

    public int duration() {
        return duration;
    }

    /** tick: one step toward the target. */
    public void method_66271() {
        if (steps <= 0) return;
        double a = 1.0 / steps;
        class_243 p = entity.method_73189();
        entity.method_5814(p.field_1352 + (target.field_1352 - p.field_1352) * a,
                p.field_1351 + (target.field_1351 - p.field_1351) * a,
                p.field_1350 + (target.field_1350 - p.field_1350) * a);
        entity.method_36456(entity.method_36454() + (float) (wrapDegrees(targetYaw - entity.method_36454()) * a));
        entity.method_36457(entity.method_36455() + (float) ((targetPitch - entity.method_36455()) * a));
        steps--;
    }

    private static double wrapDegrees(double d) {
        d %= 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
}
