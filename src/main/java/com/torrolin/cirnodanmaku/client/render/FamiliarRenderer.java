/*
 * Draws a familiar as one of several camera-facing sprites picked in priority order, or else as a
 * flat spinning crystal. The state-filling method copies the entity's script id, frame count,
 * charge and flash counters, step vector and fade into State once per frame, along with the shared
 * focus appearance, and render reads only that State. Render tries these in order and stops at the
 * first that applies: the scarlet charge glow, the flash sprite, the charge sprite, a zero-fade
 * exit, the scripted familiar, and last the idle crystal. The bounds method widens the culling box
 * to fit whichever of these sprites the entity will show.
 */
package com.torrolin.cirnodanmaku.client.render;

import com.torrolin.cirnodanmaku.entity.CirnoAnimation;
import com.torrolin.cirnodanmaku.entity.DanmakuGeometry;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Vector3f;

/**
 * Familiar (式) renderer: a small floating crystal with slow idle spin, or the
 * scripted, flash and charge sprites when those are active.
 */
@Environment(EnvType.CLIENT)
public class FamiliarRenderer extends class_897<FamiliarEntity, FamiliarRenderer.State> {

	@Override
	protected class_238 method_62358(FamiliarEntity entity) {
		// Scripted familiars cull over their last step and their wider sprite.
		if (entity.familiarScript() >= 0) {
			// Joins the box with a copy moved by the field_6038 and field_5989 offsets from the
			// current x and z, which spans the last step, then grows the union by 2.6 for the
			// wider sprite.
			return super.method_62358(entity)
					.method_991(super.method_62358(entity)
							.method_989(entity.field_6038 - entity.method_23317(), 0.0,
									entity.field_5989 - entity.method_23321()))
					.method_1014(2.6);
		}
		// A charge of -2 or below (the scarlet and clock flashes) uses the same half-size
		// expression as the flash quad in render. Any other value gives a fixed 3.1, which covers
		// the glow: its largest half size, at t=0, is 0.867 × 3.4 ≈ 2.95.
		double radius = entity.scarletCharge() <= -2
				? 1.8207 * CirnoAnimation.flashScale(entity.cirnoFlash())
				: 3.1;
		// Only a charge of exactly -1 keeps the box unexpanded.
		return entity.scarletCharge() != -1 ? super.method_62358(entity).method_1014(radius)
				: super.method_62358(entity);
	}

	private static final class_2960 TEX =
			class_2960.method_60655("cirnodanmaku", "textures/entity/danmaku/familiar.png");

	/** Half size of the idle crystal quad. */
	private static final float HALF = 0.72F;
	/** Idle spin, in degrees per tick. */
	private static final float SPIN_DEG_PER_TICK = 0.8F;

	public FamiliarRenderer(class_5617.class_5618 ctx) {
		super(ctx);
		this.field_4673 = 0.0F;
	}

	/**
	 * Per-frame snapshot of the entity. The -1 defaults mark inactive counters, which the >= 0
	 * checks in render skip.
	 */
	public static class State extends class_10017 {
		int nativeFrame = -1;
		int familiarScript = -1;
		boolean focused;
		float focusBlend;
		float partialFrames;
		int spinSign;
		int cirnoFlash = -1;
		int scarletCharge = -1;
		int chargeAge = -1;
		float chargeScale;
		float chargeRotation;
		float stepX;
		float stepZ;
		float fade = 1.0f;
	}

	@Override
	public void method_62354(FamiliarEntity entity, State state, float partialTick) {
		super.method_62354(entity, state, partialTick);
		state.nativeFrame = entity.nativeFrame();
		state.stepX = entity.stepX();
		state.stepZ = entity.stepZ();
		state.familiarScript = entity.familiarScript();
		state.focused = FamiliarAppearance.focused();
		state.focusBlend = FamiliarAppearance.blend(partialTick);
		// Render counters run at three frames per tick, so a partial tick of 0.5 adds 1.5 frames.
		state.partialFrames = partialTick * 3.0f;
		// Even entity ids get +1 and odd ids get -1. This sign flips the alignment crystal's spin
		// direction.
		state.spinSign = (entity.method_5628() & 1) == 0 ? 1 : -1;
		state.fade = entity.fadeAlpha();
		state.chargeAge = entity.chargeAge();
		state.chargeScale = entity.chargeScale();
		state.chargeRotation = entity.chargeRotation();
		state.cirnoFlash = entity.cirnoFlash();
		state.scarletCharge = entity.scarletCharge();
	}

	@Override
	public State method_55269() {
		return new State();
	}

	@Override
	public void method_3936(State state, class_4587 poseStack, class_11659 collector,
			class_12075 cameraState) {
		super.method_3936(state, poseStack, collector, cameraState);
		if (state.field_53333) {
			return;
		}
		if (state.scarletCharge >= 0) {
			// Camera-facing additive glow that shrinks with age and fades in over
			// its first 40 frames, capped at half opacity.
			double t = Math.min(60.0F, state.scarletCharge + state.partialFrames);
			// The glow shrinks linearly with t. At t=0 the half size is 0.867 × 3.4 ≈ 2.95, and at
			// the t=60 cap it is 0.867 × 0.4 ≈ 0.35, so it never reaches zero.
			float hf = (float) (0.867 * (3.5 - (t + 2) * 0.05));
			// Opacity is cut to a whole step from 0 to 128 before dividing by 255. For example,
			// t=18 gives 64/255, and from t=38 on it holds at 128/255.
			float alpha = (float) ((int) (128 * Math.min(1, (t + 2) / 40.0)) / 255.0);
			class_2960 charge = class_2960.method_60655("cirnodanmaku",
					"textures/entity/danmaku/scarlet_charge.png");
			poseStack.method_22903();
			// Turning by the camera-state rotation keeps the quad facing the viewer. The sprites
			// below reuse the same step.
			poseStack.method_22907(cameraState.field_63081);
			collector.method_73483(poseStack, class_12249.method_75974(charge, 0.0F, 0.0F),
					(pose, buffer) -> DanmakuMesh.additiveQuad(pose, buffer, hf, hf,
							class_4608.field_21444, alpha));
			poseStack.method_22909();
			return;
		}
		if (state.cirnoFlash >= 0) {
			// Charges of 0 and above returned above, so the charge here is negative and picks the
			// flash texture: -3 is clock, -2 is scarlet, and anything else is the Cirno flash.
			String flashName = switch (state.scarletCharge) {
				case -3 -> "clock_flash";
				case -2 -> "scarlet_flash";
				default -> "eosd_cirno_flash";
			};
			class_2960 flash = class_2960.method_60655("cirnodanmaku",
					"textures/entity/danmaku/" + flashName + ".png");
			float half = (float) (1.8207 * CirnoAnimation.flashScale(state.cirnoFlash));
			float alpha = (float) CirnoAnimation.flashAlpha(state.cirnoFlash);
			poseStack.method_22903();
			poseStack.method_22907(cameraState.field_63081);
			collector.method_73483(poseStack, class_12249.method_75974(flash, 0.0F, 0.0F),
					(pose, buffer) -> {
						// The scarlet and clock flashes blend additively.
						if (state.scarletCharge <= -2) {
							DanmakuMesh.additiveQuad(pose, buffer, half, half,
									class_4608.field_21444, alpha);
						} else {
							DanmakuMesh.quad(pose, buffer, half, half,
									class_4608.field_21444, alpha);
						}
					});
			poseStack.method_22909();
			return;
		}
		if (state.chargeAge >= 0) {
			// Rotating charge sprite, fading in over 40 ticks to half opacity.
			class_2960 charge = class_2960.method_60655("cirnodanmaku",
					"textures/entity/danmaku/in_charge.png");
			float half = 1.8496F * state.chargeScale;
			// Unlike the scarlet glow, this opacity is not cut to whole steps. Age 20 gives 0.5 ×
			// 128/255 ≈ 0.25.
			float alpha = Math.min(1, state.chargeAge / 40.0f) * 128 / 255.0f;
			poseStack.method_22903();
			poseStack.method_22907(cameraState.field_63081);
			// After facing the camera, the sprite rolls by the negated charge rotation about
			// class_7833.field_40718.
			poseStack.method_22907(class_7833.field_40718.rotation(-state.chargeRotation));
			collector.method_73483(poseStack, class_12249.method_75974(charge, 0.0F, 0.0F),
					(pose, buffer) -> DanmakuMesh.quad(pose, buffer, half, half,
							class_4608.field_21444, alpha));
			poseStack.method_22909();
			return;
		}
		// Coming after the charge and flash branches, this check lets those sprites still show at
		// zero fade.
		if (state.fade <= 0.0f) {
			return;
		}
		if (state.familiarScript >= 0) {
			// Alignment crystal behind the sprite: grows in over the first frames,
			// crossfades between the fast and focus textures and spins in the
			// direction given by the entity id's parity.
			float age = state.nativeFrame + state.partialFrames;
			// enter reaches 1 at age 7. For example, age 3 gives (3+1)/8 = 0.5.
			float enter = Math.min(1.0f, (age + 1.0f) / 8.0f);
			// The half size goes from 0.5 at full fast to 0.8 at full focus, times 31 pixels
			// (1.7918 blocks), so about 0.90 up to about 1.43.
			float crystal = (float) (31 * DanmakuGeometry.IN_PIXEL * (0.5 + 0.3 * state.focusBlend) * enter);
			// At age 10 the crystal turns -30 degrees for an even id and +30 for an odd one.
			float spinDeg = (float) Math.toDegrees(-0.05235988 * age * state.spinSign);
			poseStack.method_22903();
			poseStack.method_22907(cameraState.field_63081);
			poseStack.method_22907(class_7833.field_40718.rotationDegrees(spinDeg));
			class_2960 fast = class_2960.method_60655("cirnodanmaku",
					"textures/entity/familiar/alignment_fast.png");
			class_2960 focus = class_2960.method_60655("cirnodanmaku",
					"textures/entity/familiar/alignment_focus.png");
			// The two textures take complementary weights, so together they stay at enter × fade.
			// A focusBlend of 0.25 gives 0.75 on fast and 0.25 on focus.
			collector.method_73483(poseStack, BrightDanmakuRendering.type(fast, false),
					(pose, buffer) -> DanmakuMesh.additiveQuad(pose, buffer, crystal, crystal,
							class_4608.field_21444, (1.0f - state.focusBlend) * enter * state.fade));
			collector.method_73483(poseStack, BrightDanmakuRendering.type(focus, false),
					(pose, buffer) -> DanmakuMesh.additiveQuad(pose, buffer, crystal, crystal,
							class_4608.field_21444, state.focusBlend * enter * state.fade));
			// The spin is popped before the sprite, so only the crystal rotates.
			poseStack.method_22909();
			class_2960 sprite = class_2960.method_60655("cirnodanmaku", String.format(
					"textures/entity/familiar/s%d_%s_%02d.png",
					state.familiarScript, state.focused ? "focus" : "fast",
					((int) age / 2) % 8));
			float yaw = 0f;
			if (state.familiarScript == 53) {
				// Script 53 turns to face its movement direction on screen.
				Vector3f right = new Vector3f(1, 0, 0).rotate(cameraState.field_63081);
				Vector3f up = new Vector3f(0, 1, 0).rotate(cameraState.field_63081);
				Vector3f toward = new Vector3f(state.stepX, 0, state.stepZ);
				// Projects the step onto the camera's right and up axes. A step straight along the
				// up axis, or a zero step, leaves the sprite unrotated.
				yaw = (float) Math.toDegrees(Math.atan2(
						-right.dot(toward), up.dot(toward)));
			}
			poseStack.method_22903();
			poseStack.method_22907(cameraState.field_63081);
			poseStack.method_22907(class_7833.field_40718.rotationDegrees(yaw));
			collector.method_73483(poseStack, BrightDanmakuRendering.type(sprite, true),
					(pose, buffer) -> DanmakuMesh.quad(pose, buffer, 0.9248F, 0.9248F,
							class_4608.field_21444, state.fade));
			poseStack.method_22909();
			return;
		}
		// Wraps at 720000 before scaling. Times 0.8 that is 576000 degrees, a whole number of
		// turns, so the wrap causes no visible jump.
		float spin = (state.field_53328 % (360.0f * 2000.0f)) * SPIN_DEG_PER_TICK;
		poseStack.method_22903();
		// The idle crystal is not turned toward the camera. It lies flat in x and z and spins
		// about class_7833.field_40716.
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(spin));
		collector.method_73483(poseStack, class_12249.method_76000(TEX), (pose, buffer) -> quad(pose, buffer));
		poseStack.method_22909();
	}

	/**
	 * Builds a square with side 2 × HALF at height 0, with UVs covering the whole texture.
	 */
	private static void quad(class_4587.class_4665 pose, class_4588 buffer) {
		int light = 15728880;
		vertex(pose, buffer, -HALF, -HALF, 0, 0, light);
		vertex(pose, buffer, -HALF, HALF, 0, 1, light);
		vertex(pose, buffer, HALF, HALF, 1, 1, light);
		vertex(pose, buffer, HALF, -HALF, 1, 0, light);
	}

	private static void vertex(class_4587.class_4665 pose, class_4588 buffer, float x, float z, float u, float v,
			int light) {
		// Every vertex is white and fully opaque, with an upward normal (0, 1, 0).
		buffer.method_56824(pose, x, 0, z).method_22915(1f, 1f, 1f, 1f).method_22913(u, v)
				.method_22922(class_4608.field_21444).method_60803(light).method_60831(pose, 0, 1, 0);
	}
}
