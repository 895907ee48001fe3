package com.torrolin.cirnodanmaku.mixin.client;

import com.torrolin.cirnodanmaku.client.TopDownKeys;
import com.torrolin.cirnodanmaku.client.TopDownView;

import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public abstract class KeyboardInputMixin extends class_744 {

    /** Minimum movement component that counts as a pressed direction key. */
    private static final float PRESS_THRESHOLD = 0.3f;

    @Inject(method = "method_3129()V", at = @At("TAIL"))
    private void cirnodanmaku$topDownCameraPanAndArrowMovement(CallbackInfo ci) {
        if (!TopDownView.isEnabled()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // The regular movement keys pan the camera; the top-down keys move the player
        // relative to the view yaw.
        class_315 opts = mc.field_1690;
        // Right minus left and forward minus back, each -1, 0 or 1.
        double dx = (opts.field_1849.method_1434() ? 1 : 0) - (opts.field_1913.method_1434() ? 1 : 0);
        double dy = (opts.field_1894.method_1434() ? 1 : 0) - (opts.field_1881.method_1434() ? 1 : 0);
        if (dx != 0 || dy != 0) {
            // Normalising keeps diagonal panning at the same 0.5 per tick as straight panning.
            double len = Math.sqrt(dx * dx + dy * dy);
            TopDownView.pan(dx / len * TopDownView.PAN_SPEED, dy / len * TopDownView.PAN_SPEED);
        }

        boolean up = TopDownKeys.isUp();
        boolean down = TopDownKeys.isDown();
        boolean left = TopDownKeys.isLeft();
        boolean right = TopDownKeys.isRight();
        class_10185 cur = this.field_54155;
        // Direction flags are cleared but the other three input flags are carried over from this
        // tick's input.
        this.field_54155 = new class_10185(false, false, false, false, cur.comp_3163(), cur.comp_3164(), cur.comp_3165());
        // Clear vanilla's movement vector; it is rebuilt below from the view-relative keys.
        this.field_55868 = class_241.field_1340;

        // No top-down key held leaves the player standing still, since vanilla movement was
        // cleared above.
        if (!up && !down && !left && !right) return;
        // Build the desired direction in world space from the view yaw, then express it
        // in the player's own yaw frame.
        float yaw = TopDownView.viewYaw();
        class_243 upDir = cirnodanmaku$yawDirection(yaw);
        class_243 rightDir = cirnodanmaku$yawDirection(yaw + 90.0f);
        double sx = (right ? 1 : 0) - (left ? 1 : 0);
        double sy = (up ? 1 : 0) - (down ? 1 : 0);
        class_243 dir = rightDir.method_1021(sx).method_1019(upDir.method_1021(sy));
        // Opposite keys cancel out to a zero vector, which cannot be normalised.
        if (dir.method_1027() < 1.0E-8) return;
        dir = dir.method_1029();

        double yawRad = Math.toRadians(mc.field_1724.method_36454());
        double s = Math.sin(yawRad);
        double c = Math.cos(yawRad);
        // Rotates the world-space direction into the player's yaw frame, so movement follows the
        // view yaw whatever way the player faces.
        float strafe = (float) (dir.field_1352 * c + dir.field_1350 * s);
        float forward = (float) (-dir.field_1352 * s + dir.field_1350 * c);

        // Flags are set only past 0.3 so a mostly-sideways direction does not also register as
        // forward or back.
        this.field_54155 = new class_10185(
                forward > PRESS_THRESHOLD, forward < -PRESS_THRESHOLD,
                strafe > PRESS_THRESHOLD, strafe < -PRESS_THRESHOLD,
                cur.comp_3163(), cur.comp_3164(), cur.comp_3165());
        // Normalised so a diagonal is no faster than a single direction.
        this.field_55868 = new class_241(strafe, forward).method_35581();
    }

    // Horizontal unit vector for a yaw in degrees.
    private static class_243 cirnodanmaku$yawDirection(float yawDegrees) {
        double a = Math.toRadians(yawDegrees);
        return new class_243(-Math.sin(a), 0.0, Math.cos(a));
    }
}
