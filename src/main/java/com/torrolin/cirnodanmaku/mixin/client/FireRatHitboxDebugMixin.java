/*
 * Draws a FireRatLaserEntity's hit area as a flat four-edge outline in place of the injected
 * method's normal output for that entity. The rectangle is centred on the laser, runs hitLength
 * along (dx, dz) and is twice HALF_WIDTH across. Every other entity goes through the original
 * method.
 */
package com.torrolin.cirnodanmaku.mixin.client;

import com.torrolin.cirnodanmaku.entity.FireRatLaserEntity;
import com.torrolin.cirnodanmaku.entity.FireRatLaserHitbox;

import net.minecraft.class_12155;
import net.minecraft.class_12180;
import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_12155.class)
public abstract class FireRatHitboxDebugMixin {
    @Inject(method = "method_75432", at = @At("HEAD"), cancellable = true)
    private void cirnodanmaku$laserHitbox(class_1297 entity, float partialTicks, boolean showColliders,
            CallbackInfo ci) {
        // Non-laser entities return before cancelling, so the original method still draws them.
        if (!(entity instanceof FireRatLaserEntity laser)) {
            return;
        }

        // Cancelling before the length check means a laser with zero or negative hitLength draws
        // nothing rather than a default box.
        ci.cancel();
        if (laser.hitLength() <= 0.0F) {
            return;
        }

        class_243 center = laser.method_30950(partialTicks);
        // With (dx, dz) = (1, 0) and hitLength 4 this is (2, 0, 0), so each end sits 2 blocks from
        // the centre.
        class_243 halfLength = new class_243(laser.dx(), 0.0, laser.dz())
                .method_1021(laser.hitLength() / 2.0F);
        // Perpendicular to the beam in the horizontal plane; HALF_WIDTH is 0.1445, so the
        // drawn strip is 0.289 wide when (dx, dz) is a unit vector.
        class_243 halfWidth = new class_243(-laser.dz(), 0.0, laser.dx())
                .method_1021(FireRatLaserHitbox.HALF_WIDTH);
        // Corners run around the rectangle in order, so each consecutive pair is one edge.
        class_243[] corners = {
                center.method_1020(halfLength).method_1020(halfWidth),
                center.method_1019(halfLength).method_1020(halfWidth),
                center.method_1019(halfLength).method_1019(halfWidth),
                center.method_1020(halfLength).method_1019(halfWidth)
        };

        // The modulo closes the loop: at i = 3 the edge goes from corner 3 back to corner 0.
        for (int i = 0; i < corners.length; i++) {
            // Colour is opaque green when showColliders is true and opaque cyan otherwise.
            class_12180.method_75546(
                    corners[i],
                    corners[(i + 1) % corners.length],
                    showColliders ? 0xFF00FF00 : 0xFF00FFFF,
                    2.0f
            ).method_75533();
        }
    }
}
