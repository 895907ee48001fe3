/*
 * Hooks the start of a sound instance's method_4783, which receives the sound system. It rewrites
 * the instance's shadowed fields only when top-down view is enabled and the sound identifier's
 * namespace is cirnodanmaku. Every other sound is left as it was.
 */
package com.torrolin.cirnodanmaku.mixin.client;

import com.torrolin.cirnodanmaku.client.TopDownView;

import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1102.class)
public abstract class TopDownSoundMixin {
    /**
     * This is the sound's identifier; only its namespace is read.
     */
    @Shadow @Final protected class_2960 field_5448;
    @Shadow protected double field_5439;
    @Shadow protected double field_5450;
    @Shadow protected double field_5449;
    @Shadow protected boolean field_18936;
    @Shadow protected class_1113.class_1114 field_5440;

    @Inject(method = "method_4783", at = @At("HEAD"))
    private void cirnodanmaku$arenaSound(class_1144 soundSystem,
                                         CallbackInfoReturnable<class_1146> callback) {
        // Any path under the cirnodanmaku namespace matches.
        if (!TopDownView.isEnabled() || !"cirnodanmaku".equals(field_5448.method_12836())) return;

        // Play this mod's sounds relative to the listener, without attenuation,
        // instead of at a position in the level.
        field_18936 = true;
        field_5440 = class_1113.class_1114.field_5478;
        // With the relative flag set, zeroing x, y and z places the sound exactly at the listener.
        field_5449 = 0.0;
        field_5450 = 0.0;
        field_5439 = 0.0;
    }
}
