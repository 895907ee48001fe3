/*
 * Cancels a player's movement packet handler at its start when two checks pass, so none of the
 * handler's body runs for that packet. Packets for players whose time is running go through
 * unchanged.
 */
package com.torrolin.cirnodanmaku.mixin;

import com.torrolin.cirnodanmaku.entity.ClockTimeStopState;

import net.minecraft.class_2828;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops a player's movement packet on the server thread while that player's
 * time is stopped.
 */
@Mixin(class_3244.class)
public abstract class ClockPlayerPacketMixin {
    @Shadow
    public class_3222 field_14140;

    @Inject(method = "method_12063", at = @At("HEAD"), cancellable = true)
    private void cirnodanmaku$freezePacket(class_2828 packet, CallbackInfo ci) {
        // The thread check on the server reached from the player's level runs first;
        // ClockTimeStopState is consulted only when it passes.
        if (field_14140.method_51469().method_8503().method_18854()
                && ClockTimeStopState.isStopped(field_14140)) {
            ci.cancel();
        }
    }
}
