// Stand-in for the game's Camera (class_4184): position and rotation taken from the focused entity.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    /** Distance behind (or in front of) the entity in third person; no block clipping here. */
    public static final double THIRD_PERSON_DISTANCE = 4.0;

    /** thirdPerson */
    private boolean field_18719;
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();
    private class_1297 focusedEntity;

    /** update: follows the entity's interpolated eye position; third person steps back along the view */
    public void method_19321(class_1937 area, class_1297 entity, boolean thirdPerson, boolean frontView, float tickDelta) {
        this.focusedEntity = entity;
        this.field_18719 = thirdPerson;
        float entityYaw = (float) class_3532.method_16436(tickDelta, entity.field_5982, entity.method_36454());
        float entityPitch = (float) class_3532.method_16436(tickDelta, entity.field_6004, entity.method_36455());
        method_19325(entityYaw, entityPitch);
        class_243 p = entity.method_30950(tickDelta);
        method_19327(p.field_1352, p.field_1351 + entity.method_5751(), p.field_1350);
        if (thirdPerson) {
            if (frontView) method_19325(yaw + 180.0f, -pitch);
            class_243 back = look().method_1021(-THIRD_PERSON_DISTANCE);
            method_19327(pos.field_1352 + back.field_1352, pos.field_1351 + back.field_1351, pos.field_1350 + back.field_1350);
        }
    }

    /** setRotation: yaw and pitch in degrees, and the matching orientation */
    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0.0f);
    }

    /** setPos */
    protected void method_19327(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    /** the camera position */
    public class_243 method_71156() {
        return pos;
    }

    /** Unit view direction from yaw and pitch. */
    public class_243 look() {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(yaw);
        return new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    /** Orientation: turns the quad facing +Z toward the camera. */
    public Quaternionf rotation() {
        return new Quaternionf(rotation);
    }

    public class_1297 focusedEntity() {
        return focusedEntity;
    }
}
