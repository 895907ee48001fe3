/*
 * Replaces vanilla boxes with a narrow square column for players that have the top-down hitbox
 * enabled. All other entities keep their own box.
 */
package com.torrolin.cirnodanmaku.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_4050;

public final class PlayerHitbox {
    public static final double NATIVE_SIDE_PIXELS = 1.65F;
    /**
     * Equals NATIVE_SIDE_PIXELS × 0.0578, the pixel scale used by the pattern models. Likewise,
     * FOCUS_SIDE equals 64 × 0.0578.
     */
    public static final double SIDE = 0.09537F;

    public static final int FOCUS_CANVAS_PIXELS = 64;
    public static final double FOCUS_SIDE = 3.6992;

    private PlayerHitbox() {
    }

    public static double halfWidth() {
        return SIDE / 2.0;
    }

    public static class_238 of(class_1297 entity) {
        class_238 vanilla = entity.method_5829();
        double halfWidth = halfWidth();
        // Centred on method_23317 and method_23321 with side SIDE. The bottom is taken from the
        // current box, and the height comes from the method_18377 lookup for
        // class_4050.field_18076 rather than the current box.
        return new class_238(
                entity.method_23317() - halfWidth,
                vanilla.field_1322,
                entity.method_23321() - halfWidth,
                entity.method_23317() + halfWidth,
                vanilla.field_1322 + entity.method_18377(class_4050.field_18076).comp_2186(),
                entity.method_23321() + halfWidth
        );
    }

    /**
     * Players with the top-down hitbox enabled use the narrow box; other entities
     * keep their own vanilla bounding box.
     */
    public static class_238 hitboxOf(class_1297 entity) {
        return entity instanceof class_1657 player && TopDownHitboxState.isEnabled(player)
                ? of(entity) : entity.method_5829();
    }
}
