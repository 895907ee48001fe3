/*
 * Keeps a static focus-ring state that tick() advances once per client tick and render() reads
 * each frame. tick() starts the ring when the input flag turns on, records the current opacity
 * when it turns off, advances the age counters by three frames per tick, and hides the ring once
 * the fade-out ends. It resets everything when top-down view is off, the player is null, or
 * method_5805 fails. render() interpolates the player's position with the partial tick, places a
 * flat square two blocks above it relative to the camera, and rotates its corners by the ring's
 * age.
 */
package com.torrolin.cirnodanmaku.client.render;

import com.torrolin.cirnodanmaku.client.TopDownView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

/**
 * Hit-point ring drawn flat above the player in top-down view while focused,
 * fading in over 20 frames and out over 30 frames when focus is released.
 */
@Environment(EnvType.CLIENT)
public final class HitboxOverlay {
	private HitboxOverlay() {
	}

	private static final class_2960 TEX = class_2960.method_60655("cirnodanmaku",
			"textures/entity/hitpoint.png");
	private static final float HALF = 1.8496f;
	private static final double HEIGHT_ABOVE_FEET = 2;
	/** Ring rotation, in radians per frame. */
	private static final double ANGULAR_VELOCITY = 0.02617994;
	private static final double RING_FADE_FRAMES = 30;
	private static final double FADE_IN_FRAMES = 20;

	/**
	 * Last tick's input value, which the new one is compared against to detect press and release.
	 */
	private static boolean focused;
	private static boolean visible;
	private static double age;     // frames since the ring appeared
	private static double fadeAge; // frames since focus was released
	/**
	 * Opacity captured at release; the fade-out scales down from it.
	 */
	private static double fadeFrom;

	public static void reset() {
		visible = false;
		focused = false;
		fadeFrom = 0;
		fadeAge = 0;
		age = 0;
	}

	public static void tick(class_310 mc) {
		if (!TopDownView.isEnabled() || mc.field_1724 == null || !mc.field_1724.method_5805()) {
			reset();
			return;
		}
		boolean next = mc.field_1724.field_3913.field_54155.comp_3164();
		// A press restarts both counters, so the fade-in begins at zero even if a fade-out was
		// running.
		if (next && !focused) {
			visible = true;
			fadeAge = 0;
			age = 0;
		} else if (!next && focused) {
			// Fade out from the current opacity, even mid fade-in.
			fadeFrom = alpha(0);
			fadeAge = 0;
		} else if (visible) {
			age += 3;
			if (!focused) {
				fadeAge += 3;
			}
		}
		focused = next;
		// fadeAge reaches 30 on the tenth tick after release, and the ring hides then.
		if (!focused && fadeAge >= RING_FADE_FRAMES) {
			visible = false;
		}
	}

	/** Ring opacity: eases in while focused, eases out from {@code fadeFrom} otherwise. */
	private static double alpha(double frames) {
		// While focused it is age over 20 frames, otherwise fadeAge over 30, both capped at 1.
		double progress = ((focused ? age : fadeAge) + frames)
				/ (focused ? FADE_IN_FRAMES : RING_FADE_FRAMES);
		progress = Math.min(1, progress);
		if (focused) {
			// The fade-in is quadratic; for example, age 10 gives (10/20)² = 0.25.
			return progress * progress;
		}
		// Fading from 1 at fadeAge 15 gives 1 − 0.5² = 0.75.
		return fadeFrom * (1 - progress * progress);
	}

	public static void render(WorldRenderContext context) {
		class_310 mc = class_310.method_1551();
		if (!TopDownView.isEnabled() || !visible || mc.field_1724 == null || !mc.field_1724.method_5805()) {
			return;
		}
		float partial = mc.method_61966().method_60637(false);
		double x = class_3532.method_16436(partial, mc.field_1724.field_6014, mc.field_1724.method_23317());
		double y = class_3532.method_16436(partial, mc.field_1724.field_6036, mc.field_1724.method_23318());
		double z = class_3532.method_16436(partial, mc.field_1724.field_5969, mc.field_1724.method_23321());
		class_243 camera = mc.field_1773.method_19418().method_71156();
		class_4587 poseStack = new class_4587();
		// Subtracting the camera position puts the ring in camera-relative coordinates,
		// HEIGHT_ABOVE_FEET above the interpolated y.
		poseStack.method_46416((float) (x - camera.field_1352), (float) (y + HEIGHT_ABOVE_FEET - camera.field_1351),
				(float) (z - camera.field_1350));
		// partial × 3 turns the tick fraction into frames, matching the counters that step by
		// three per tick.
		float alpha = (float) alpha(partial * 3);
		// At age 30 and half a tick (31.5 frames), the angle is about 0.82 radians.
		double angle = (age + partial * 3) * ANGULAR_VELOCITY;
		context.commandQueue().method_73483(poseStack, class_12249.method_76000(TEX),
				(pose, buffer) -> disc(pose, buffer, HALF, angle, alpha));
	}

	private static void disc(class_4587.class_4665 pose, class_4588 buffer, float half, double angle, float alpha) {
		vertex(pose, buffer, -half, -half, 0, 0, angle, alpha);
		vertex(pose, buffer, -half, half, 0, 1, angle, alpha);
		vertex(pose, buffer, half, half, 1, 1, angle, alpha);
		vertex(pose, buffer, half, -half, 1, 0, angle, alpha);
	}

	private static void vertex(class_4587.class_4665 pose, class_4588 buffer, float x, float z, float u, float v,
			double angle, float alpha) {
		// Rotates the corner within the x–z plane. At angle 0 the corners stay where they are.
		float rx = (float) (x * Math.cos(angle) - z * Math.sin(angle));
		float rz = (float) (x * Math.sin(angle) + z * Math.cos(angle));
		buffer.method_56824(pose, rx, 0, rz).method_22915(1f, 1f, 1f, alpha).method_22913(u, v)
				.method_22922(class_4608.field_21444).method_60803(15728880).method_60831(pose, 0, 1, 0);
	}
}
