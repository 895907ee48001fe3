/*
 * Builds and caches emissive render types for bullet sprites in three modes: glow, spawn and body.
 * Three static pipelines are built once when the class loads, and they differ only in location
 * suffix, blend function and the BULLET_BODY define. The material method picks one of them by
 * mode, binds the texture to Sampler0 and memoizes the result per texture and mode. The type
 * method maps the spawning flag to mode 1 or 0, and body uses mode 2.
 */
package com.torrolin.cirnodanmaku.client.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.torrolin.cirnodanmaku.mixin.client.RenderTypeInvoker;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;

/**
 * Emissive render types for the client bullet sprites, built on the
 * {@code core/bright_danmaku} fragment shader.
 *
 * <p>The sampler's filter is left unset, so it is whatever the texture asks for.
 */
@Environment(EnvType.CLIENT)
public final class BrightDanmakuRendering {

    /** Shares {@code core/entity}'s vertex shader and layout. */
    private static RenderPipeline pipeline(boolean additive, boolean body) {
        // Body is checked before additive, so pipeline(true, true) would still get the "_body"
        // suffix and premultiplied blend. For example, pipeline(false, false) gets the location
        // pipeline/bright_danmaku_spawn.
        RenderPipeline.Builder builder = RenderPipeline.builder()
                .withLocation(class_2960.method_60655(
                        "cirnodanmaku", "pipeline/bright_danmaku" + (body ? "_body" : additive ? "" : "_spawn")))
                .withVertexShader("core/entity")
                .withFragmentShader(class_2960.method_60655("cirnodanmaku", "core/bright_danmaku"))
                .withShaderDefine("EMISSIVE")
                .withShaderDefine("NO_CARDINAL_LIGHTING")
                .withShaderDefine("NO_OVERLAY")
                .withSampler("Sampler0")
                .withUniform("DynamicTransforms", class_10789.field_60031)
                .withUniform("Projection", class_10789.field_60031)
                .withUniform("Fog", class_10789.field_60031)
                // Body: premultiplied translucency; glow: additive; spawn: plain translucency.
                .withBlend(body ? BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA
                        : additive ? BlendFunction.ADDITIVE : BlendFunction.TRANSLUCENT)
                .withCull(false)
                .withDepthWrite(false)
                .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382);
        // Only the body pipeline gets this define, on top of the shared EMISSIVE,
        // NO_CARDINAL_LIGHTING and NO_OVERLAY defines.
        if (body) builder.withShaderDefine("BULLET_BODY");
        return builder.build();
    }

    private static final RenderPipeline GLOW = pipeline(true, false);
    private static final RenderPipeline SPAWN = pipeline(false, false);
    private static final RenderPipeline BODY = pipeline(false, true);

    /**
     * Record equality on texture and mode makes each distinct pair its own cache key.
     */
    private record Key(class_2960 texture, int mode) {}

    /**
     * Gains one entry per distinct texture and mode pair, and nothing here removes entries.
     */
    private static final Map<Key, class_1921> TYPES = new HashMap<>();

    private BrightDanmakuRendering() {}

    public static class_1921 type(class_2960 texture, boolean spawning) {
        // Spawning maps to mode 1 (plain translucent SPAWN pipeline); otherwise mode 0 (additive
        // GLOW).
        return material(texture, spawning ? 1 : 0);
    }

    public static class_1921 body(class_2960 texture) {
        return material(texture, 2);
    }

    /** Mode 0 = glow, 1 = spawn, 2 = body; cached per texture and mode. */
    private static class_1921 material(class_2960 texture, int mode) {
        return TYPES.computeIfAbsent(new Key(texture, mode), t -> {
            class_12247.class_12248 setup = class_12247
                    .method_75927(t.mode() == 2 ? BODY : t.mode() == 1 ? SPAWN : GLOW)
                    .method_75934("Sampler0", t.texture());
            if (t.mode() == 2) setup.method_75937();
            // The name carries only the mode, so every texture in mode 2 is named
            // cirno_bright_danmaku_2. Separate instances per texture come from the cache key, not
            // from the name.
            return RenderTypeInvoker.cirnoCreate("cirno_bright_danmaku_" + t.mode(), setup
                    .method_75938());
        });
    }
}
