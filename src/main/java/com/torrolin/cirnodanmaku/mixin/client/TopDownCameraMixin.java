/*
 * Runs after the camera's setup method and overrides its position and rotation for the local
 * player while top-down view is enabled. The base point is either a locked anchor or the
 * interpolated player position, with the pan applied through cameraX and cameraZ. The camera is
 * then raised by currentHeight and turned to the view yaw. A null entity, any entity other than
 * the local player, or a disabled view keeps the vanilla result.
 */
package com.torrolin.cirnodanmaku.mixin.client;

import com.torrolin.cirnodanmaku.client.TopDownView;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class TopDownCameraMixin {

    @Shadow private boolean field_18719;

    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Inject(method = "method_19321", at = @At("RETURN"))
    private void cirnodanmaku$topDown(class_1937 level, class_1297 entity, boolean thirdPerson, boolean frontView, float tickDelta, CallbackInfo ci) {
        if (!TopDownView.isEnabled() || entity == null) return;
        class_310 mc = class_310.method_1551();
        // Viewing from another entity keeps vanilla placement.
        if (entity != mc.field_1724) return;

        double x;
        double y;
        double z;
        // Locked mode uses the saved anchor and base height plus the pan; the player position
        // passed in is ignored.
        if (TopDownView.isLocked()) {
            x = TopDownView.cameraX(entity.method_23317());
            // Height comes from lockBaseY rather than the player's Y, so the player's jumping or
            // falling does not move a locked camera.
            y = TopDownView.lockBaseY();
            z = TopDownView.cameraZ(entity.method_23321());
        } else {
            // Track the interpolated player position.
            x = TopDownView.cameraX(class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317()));
            y = class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318());
            z = TopDownView.cameraZ(class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321()));
        }
        // Both modes share this offset: a base of 64 with height 20 puts the camera at y 84.
        y += TopDownView.currentHeight(mc);

        // Place the camera above the player, looking straight down.
        this.field_18719 = true;
        this.method_19327(x, y, z);

        // A pitch of 90 faces straight down, and the yaw rotates the view about the vertical axis.
        this.method_19325(TopDownView.viewYaw(), 90.0f);
    }
}
