package com.torrolin.cirnodanmaku.mixin.client;

import com.torrolin.cirnodanmaku.client.TopDownView;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {

    // Replace the projection with an orthographic one while in top-down mode.
    // We compute an orthographic matrix sized by height, using the user's current FOV for zoom.
    @Inject(method = "method_22973(F)Lorg/joml/Matrix4f;", at = @At("RETURN"), cancellable = true)
    private void cirnodanmaku$orthoProjection(float fov, CallbackInfoReturnable<Matrix4f> cir) {
        if (!TopDownView.isEnabled()) return;
        class_310 mc = class_310.method_1551();
        // Without a window there is no aspect ratio, so the vanilla projection is kept.
        if (mc.method_22683() == null) return;

        double h = TopDownView.currentHeight(mc);
        double baseFov = mc.field_1690.method_41808().method_41753();
        // Half-height of the view at camera height h; for example FOV 70 and h 20 give tan(35°)·20
        // ≈ 14 blocks.
        double half = Math.tan(Math.toRadians(baseFov) / 2.0) * h;
        float aspect = (float) mc.method_22683().method_4489() / (float) mc.method_22683().method_4506();
        double halfX = half * aspect;
        double halfY = half;

        // Far plane sits 512 blocks beyond the camera height.
        Matrix4f ortho = new Matrix4f().setOrtho(
                (float) -halfX, (float) halfX,
                (float) -halfY, (float) halfY,
                0.05f, (float) (h + 512.0)
        );
        // Replaces the returned perspective matrix, which is why the injection sits at RETURN.
        cir.setReturnValue(ortho);
    }

    // Suppress view bobbing and hurt shake while in top-down mode.
    @Inject(method = "method_3186(Lnet/minecraft/class_4587;F)V", at = @At("HEAD"), cancellable = true)
    private void cirnodanmaku$noBobView(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        if (TopDownView.isEnabled()) ci.cancel();
    }

    @Inject(method = "method_3198(Lnet/minecraft/class_4587;F)V", at = @At("HEAD"), cancellable = true)
    private void cirnodanmaku$noBobHurt(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        if (TopDownView.isEnabled()) ci.cancel();
    }
}
