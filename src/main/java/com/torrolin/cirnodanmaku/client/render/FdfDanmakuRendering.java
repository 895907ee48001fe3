/*
 * Builds bullet render types from two shared pipelines, one additive and one straight-alpha, that
 * differ only in location name and blend function. type() binds a texture to the chosen pipeline
 * through the RenderTypeInvoker mixin. It stores the result in a map keyed by texture and blend
 * mode, so repeated calls with the same pair return the same object.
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
 * Render types for FdF bullets: the entity vertex shader with an emissive
 * fragment shader, blended additively or with straight alpha, without culling
 * or depth writes. One render type is cached per texture and blend mode.
 */
@Environment(EnvType.CLIENT)
public final class FdfDanmakuRendering {
	private FdfDanmakuRendering() {
	}

	/**
	 * The _add or _alpha suffix keeps the two pipeline locations distinct. With culling off, quads
	 * show from both sides; with depth writes off, overlapping translucent bullets don't block
	 * each other in the depth buffer.
	 */
	private static RenderPipeline pipeline(boolean additive) {
		return RenderPipeline.builder()
				.withLocation(class_2960.method_60655("cirnodanmaku",
						"pipeline/fdf_danmaku" + (additive ? "_add" : "_alpha")))
				.withVertexShader("core/entity")
				.withFragmentShader(class_2960.method_60655("cirnodanmaku", "core/fdf_danmaku"))
				.withShaderDefine("EMISSIVE")
				.withShaderDefine("NO_CARDINAL_LIGHTING")
				.withShaderDefine("NO_OVERLAY")
				.withSampler("Sampler0")
				.withUniform("DynamicTransforms", class_10789.field_60031)
				.withUniform("Projection", class_10789.field_60031)
				.withUniform("Fog", class_10789.field_60031)
				.withBlend(additive ? BlendFunction.LIGHTNING : BlendFunction.TRANSLUCENT)
				.withCull(false).withDepthWrite(false)
				.withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).build();
	}

	/**
	 * Both pipelines are built once, when the class loads, and every cached render type shares
	 * them.
	 */
	private static final RenderPipeline ADD = pipeline(true);
	private static final RenderPipeline ALPHA = pipeline(false);

	private record Key(class_2960 texture, boolean additive) {
	}

	/**
	 * Gains one entry for each new texture and mode pair, and nothing here ever removes one.
	 */
	private static final Map<Key, class_1921> TYPES = new HashMap<>();

	public static class_1921 type(class_2960 texture, boolean additive) {
		// Keys are records, so equal textures with the same flag find the existing entry instead
		// of building a new type.
		return TYPES.computeIfAbsent(new Key(texture, additive), t -> RenderTypeInvoker.cirnoCreate(
				"cirno_fdf_danmaku",
				class_12247.method_75927(t.additive() ? ADD : ALPHA)
						.method_75934("Sampler0", t.texture())
						.method_75938()));
	}
}
