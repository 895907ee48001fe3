package com.torrolin.cirnodanmaku.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

/**
 * Quad emitters for the bullet renderers. Single-sided, full-bright.
 */
@Environment(EnvType.CLIENT)
public final class DanmakuMesh {
    private DanmakuMesh() {}

    /** A full-light (emissive), fully opaque quad. */
    public static void quad(class_4587.class_4665 pose, class_4588 vc, float halfW, float halfH, int overlay) {
        quad(pose, vc, halfW, halfH, overlay, 1.0f);
    }

    /**
     * A full-light quad whose colour is white premultiplied by {@code alpha}, for additive
     * blending.
     */
    public static void additiveQuad(class_4587.class_4665 pose, class_4588 vc, float halfW, float halfH, int overlay, float alpha) {
        // 15728880 is 0xF000F0, where block light and sky light are both 15.
        int light = 15728880; // full-bright packed light
        additiveVertex(pose, vc, -halfW, halfH, 0, 0, light, overlay, alpha);
        additiveVertex(pose, vc, halfW, halfH, 1, 0, light, overlay, alpha);
        additiveVertex(pose, vc, halfW, -halfH, 1, 1, light, overlay, alpha);
        additiveVertex(pose, vc, -halfW, -halfH, 0, 1, light, overlay, alpha);
    }

    private static void additiveVertex(class_4587.class_4665 pose, class_4588 vc,
                                       float x, float y, float u, float v,
                                       int light, int overlay, float alpha) {
        // With additive blending, premultiplying the RGB by alpha makes alpha scale how much
        // brightness is added; alpha 0 adds nothing.
        vc.method_56824(pose, x, y, 0f)
                .method_22915(alpha, alpha, alpha, alpha)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(pose, 0f, 0f, 1f);
    }

    /**
     * A quad with <b>full light</b> (emissive — the sprite shows its own colour instead of
     * being shaded by the world light), at {@code alpha}.
     */
    public static void quad(class_4587.class_4665 pose, class_4588 vc, float halfW, float halfH, int overlay, float alpha) {
        int light = 15728880; // full-bright packed light
        // The corners are emitted in the order top-left, top-right, bottom-right, bottom-left,
        // with V growing downward, the same winding as additiveQuad.
        vertex(pose, vc, -halfW, halfH, 0, 0, 0, light, overlay, alpha);
        vertex(pose, vc, halfW, halfH, 0, 1, 0, light, overlay, alpha);
        vertex(pose, vc, halfW, -halfH, 0, 1, 1, light, overlay, alpha);
        vertex(pose, vc, -halfW, -halfH, 0, 0, 1, light, overlay, alpha);
    }

    private static void vertex(class_4587.class_4665 pose, class_4588 vc, float x, float y, float z, float u, float v, int light, int overlay, float alpha) {
        vc.method_56824(pose, x, y, z)
                .method_22915(1.0f, 1.0f, 1.0f, alpha)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(pose, 0f, 0f, 1f);
    }

    /**
     * A full-bright quad given by its edges, without overlay, that supplies its own colour.
     * The UV is [0,1], so a white texture shows the flat tint of {@code color} (0xRRGGBB)
     * at {@code alpha}.
     */
    public static void nativeQuad(class_4587.class_4665 pose, class_4588 vc, float left, float top,
                                  float right, float bottom, int color, float alpha) {
        nativeVertex(pose, vc, left, top, 0, 0, color, alpha);
        nativeVertex(pose, vc, right, top, 1, 0, color, alpha);
        nativeVertex(pose, vc, right, bottom, 1, 1, color, alpha);
        nativeVertex(pose, vc, left, bottom, 0, 1, color, alpha);
    }

    private static void nativeVertex(class_4587.class_4665 pose, class_4588 vc, float x, float y,
                                     float u, float v, int color, float alpha) {
        vc.method_56824(pose, x, y, 0f)
                .method_22915((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, alpha)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(pose, 0f, 0f, 1f);
    }
}
