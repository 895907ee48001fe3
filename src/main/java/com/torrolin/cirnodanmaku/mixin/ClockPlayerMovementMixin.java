package com.torrolin.cirnodanmaku.mixin;

import com.torrolin.cirnodanmaku.entity.ClockTimeStopState;

import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes a server player whose time is stopped according to
 * {@link ClockTimeStopState}: velocity and fall distance are cleared and the
 * move is cancelled.
 */
@Mixin(class_1297.class)
public abstract class ClockPlayerMovementMixin {
    /**
     * Runs at the head of every entity move, so the server-player check below must stay cheap;
     * other entities pass through untouched.
     */
    @Inject(method = "method_5784", at = @At("HEAD"), cancellable = true)
    private void cirnodanmaku$freezeMovement(class_1313 type, class_243 delta, CallbackInfo ci) {
        if ((Object) this instanceof class_3222 p && ClockTimeStopState.isStopped(p)) {
            // Velocity and fall distance are cleared, not just the move skipped, so no momentum or
            // fall damage builds up and releases once time resumes.
            p.method_18799(class_243.field_1353);
            p.field_6017 = 0.0;
            ci.cancel();
        }
    }
}
