// Stand-in for the game's GameRenderer (class_757): the camera, the projection and the view shake steps.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    /** Far plane of the perspective projection, in blocks. */
    public static final float FAR_PLANE = 1024.0f;

    private final class_310 client;
    private final class_4184 camera = new class_4184();

    public class_757(class_310 client) {
        this.client = client;
    }

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** getBasicProjectionMatrix: perspective for a vertical fov in degrees at the window's aspect */
    public Matrix4f method_22973(float fov) {
        class_1041 w = client.method_22683();
        float aspect = (float) w.method_4489() / (float) w.method_4506();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05f, FAR_PLANE);
    }

    /** bobView: sways the view with the camera entity's horizontal speed */
    public void method_3186(class_4587 matrices, float tickDelta) {
        // The game bobs only a player camera entity, and by its walked distance rather than
        // velocity and age.
        class_1297 e = camera.focusedEntity();
        if (e == null) return;
        class_243 v = e.method_18798();
        double speed = Math.min(1.0, Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350));
        double phase = (e.field_6012 + tickDelta) * Math.PI / 10.0;
        matrices.method_22904(Math.sin(phase) * speed * 0.05, -Math.abs(Math.cos(phase)) * speed * 0.1, 0.0);
    }

    /** tiltViewWhenHurt: rolls the view while the camera entity's hurt cooldown runs down */
    public void method_3198(class_4587 matrices, float tickDelta) {
        class_1297 e = camera.focusedEntity();
        if (e == null || e.field_6008 <= 0) return;
        float left = Math.max(0.0f, e.field_6008 - tickDelta) / 20.0f;
        matrices.method_22907(class_7833.field_40718.rotationDegrees((float) Math.sin(left * left * Math.PI) * 14.0f));
    }

    /** The camera as a render state for entity renderers. */
    public class_12075 cameraState() {
        class_12075 s = new class_12075();
        s.field_63081.set(camera.rotation());
        s.pos = camera.method_71156();
        return s;
    }
}
