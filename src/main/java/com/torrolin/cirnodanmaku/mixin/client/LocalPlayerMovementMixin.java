package com.torrolin.cirnodanmaku.mixin.client;

import com.torrolin.cirnodanmaku.client.ClockTimeStopClient;
import com.torrolin.cirnodanmaku.client.TopDownMovement;
import com.torrolin.cirnodanmaku.client.TopDownView;

import net.minecraft.class_1313;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Freezes the local player while time is stopped, and in top-down mode replaces
 * the horizontal part of the player's own ground movement with an instant velocity
 * computed from the current input.
 */
@Mixin(class_746.class)
public abstract class LocalPlayerMovementMixin {
    @ModifyArg(
            method = "method_5784(Lnet/minecraft/class_1313;Lnet/minecraft/class_243;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_742;method_5784(Lnet/minecraft/class_1313;Lnet/minecraft/class_243;)V"
            ),
            index = 1
    )
    private class_243 cirnodanmaku$instantMovement(class_1313 moverType, class_243 movement) {
        class_746 player = (class_746) (Object) this;
        // Returning zero cancels this move; velocity and fall distance are also cleared so nothing
        // carries over once time resumes.
        if (ClockTimeStopClient.isStopped()) {
            player.method_18799(class_243.field_1353);
            player.field_6017 = 0.0;
            return class_243.field_1353;
        }
        // Only self-driven movement is replaced; pushes, pistons and the like stay vanilla.
        if (!TopDownView.isEnabled() || moverType != class_1313.field_6308) return movement;
        // Leave vanilla untouched while dead, riding, sleeping, spectating, flying,
        // gliding, or in water or lava.
        if (!player.method_5805() || player.method_5765() || player.method_6113()
                || player.method_7325() || player.method_31549().field_7479
                || player.method_6128() || player.method_5799()
                || player.method_5771() || player.method_5681()) {
            return movement;
        }

        class_241 input = player.field_3913.method_3128();
        TopDownMovement.Horizontal h = TopDownMovement.horizontal(
                input.field_1343,
                input.field_1342,
                player.method_36454(),
                player.field_3913.field_54155.comp_3164()
        );
        // Vertical motion is kept from vanilla so gravity and jumping still work; only the
        // horizontal part is instant.
        class_243 instant = new class_243(h.x(), movement.field_1351, h.z());
        // Sprinting is turned off each move, so in top-down mode speed comes only from the
        // computed horizontal velocity.
        player.method_5728(false);
        player.method_18799(instant);
        return instant;
    }
}
