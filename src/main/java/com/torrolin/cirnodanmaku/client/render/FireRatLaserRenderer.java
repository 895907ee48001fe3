/*
 * Renders moving laser entities in two skins, chosen by the entity's skin value. The state-filling
 * method samples the visible segment for the partial tick, puts the render origin at that
 * segment's middle, and picks body and cap textures. Render then faces a quad to the camera, turns
 * it so its long side follows the laser's horizontal direction on screen, and adds an additive cap
 * quad at one end. The bounds method sizes the culling box from the entity's full length and cap
 * scale rather than from the sampled segment.
 */
package com.torrolin.cirnodanmaku.client.render;

import com.torrolin.cirnodanmaku.entity.FireRatLaserEntity;
import com.torrolin.cirnodanmaku.entity.FireRatPattern;
import com.torrolin.cirnodanmaku.entity.LongNeckJewelPattern;
import com.torrolin.cirnodanmaku.entity.MovingLaserVisual;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Vector3f;

/**
 * Fire-rat and long-neck-jewel lasers: a camera-facing body quad turned along
 * the laser direction, with an additive cap at its start.
 */
public final class FireRatLaserRenderer extends class_897<FireRatLaserEntity, FireRatLaserRenderer.State> {
	private static final class_2960 FIRE_RAT_BODY = class_2960.method_60655("cirnodanmaku",
			"textures/entity/danmaku/fire_rat_laser.png");
	private static final class_2960 FIRE_RAT_CAP = class_2960.method_60655("cirnodanmaku",
			"textures/entity/danmaku/fire_rat_laser_cap.png");
	/**
	 * Sixteen color variants, filled in the static block and looked up by the clamped color.
	 */
	private static final class_2960[] LONG_NECK_JEWEL_BODY = new class_2960[16];
	private static final class_2960[] LONG_NECK_JEWEL_CAP = new class_2960[16];

	static {
		// Caps are indexed through each color's small-item offset.
		for (int color = 0; color < 16; color++) {
			int capIndex = LongNeckJewelPattern.COLOR_SMALL_OFFSET[color];
			LONG_NECK_JEWEL_BODY[color] = class_2960.method_60655("cirnodanmaku",
					"textures/entity/danmaku/long_neck_jewel_laser_" + (96 + color) + ".png");
			LONG_NECK_JEWEL_CAP[color] = class_2960.method_60655("cirnodanmaku",
					"textures/entity/danmaku/long_neck_jewel_cap_" + (146 + capIndex) + ".png");
		}
	}

	/**
	 * length is in blocks, cap is the sampled cap scale, and dx and dz are the unscaled direction.
	 */
	public static final class State extends class_10017 {
		float length;
		float dx;
		float dz;
		float cap;
		float fade = 1;
		class_2960 body;
		class_2960 capTexture;
	}

	public FireRatLaserRenderer(class_5617.class_5618 context) {
		super(context);
		this.field_4673 = 0;
	}

	@Override
	public State method_55269() {
		return new State();
	}

	@Override
	public void method_62354(FireRatLaserEntity entity, State state, float partialTick) {
		super.method_62354(entity, state, partialTick);
		MovingLaserVisual.Sample sample = entity.visualSample(partialTick);
		class_243 visualOrigin = entity.visualOrigin();
		// Laser units are converted to blocks by FireRatPattern.PX, and the render origin is moved
		// to the middle of the visible segment along the direction.
		state.field_53325 = visualOrigin.field_1352 + entity.dx() * sample.center() * FireRatPattern.PX;
		// Y is not shifted, so the laser stays at the visual origin's height.
		state.field_53326 = visualOrigin.field_1351;
		state.field_53327 = visualOrigin.field_1350 + entity.dz() * sample.center() * FireRatPattern.PX;
		state.length = (float) (sample.length() * FireRatPattern.PX);
		state.cap = (float) sample.cap();
		state.fade = entity.fade();
		state.dx = entity.dx();
		state.dz = entity.dz();
		if (entity.skin() == 1) {
			// Clamping to 0..15 keeps the index inside both 16-entry arrays.
			int color = Math.clamp(entity.color(), 0, 15);
			state.body = LONG_NECK_JEWEL_BODY[color];
			state.capTexture = LONG_NECK_JEWEL_CAP[color];
		} else {
			state.body = FIRE_RAT_BODY;
			state.capTexture = FIRE_RAT_CAP;
		}
	}

	@Override
	protected class_238 method_62358(FireRatLaserEntity entity) {
		// Half of entity.length() plus the cap's half size, with 0.3 of margin. For example,
		// length 10 and cap scale 1 grow the point box by 5 + 0.867 + 0.3 ≈ 6.17.
		double radius = entity.length() / 2.0F + 0.867 * entity.capScale();
		return new class_238(entity.method_73189(), entity.method_73189()).method_1014(radius + 0.3);
	}

	@Override
	public void method_3936(State state, class_4587 poses, class_11659 collector, class_12075 camera) {
		super.method_3936(state, poses, collector, camera);
		// Fade is clamped to 0..1 before use as alpha. A zero length or zero fade draws nothing.
		float fade = Math.clamp(state.fade, 0, 1);
		if (state.field_53333 || state.length <= 0 || fade <= 0) {
			return;
		}
		Vector3f direction = new Vector3f(state.dx, 0, state.dz);
		Vector3f right = new Vector3f(1, 0, 0).rotate(camera.field_63081);
		Vector3f up = new Vector3f(0, 1, 0).rotate(camera.field_63081);
		// The on-screen angle of the horizontal direction, measured from the camera's up axis. A
		// direction straight up the screen gives 0, which lines the quad's long y side up with the
		// laser.
		float angle = (float) Math.atan2(-right.dot(direction), up.dot(direction));
		poses.method_22903();
		poses.method_22907(camera.field_63081);
		poses.method_22907(class_7833.field_40718.rotation(angle));
		// The body is a fixed 0.578 wide. Its height is the sampled length.
		float bodyHalfW = 0.289F;
		float bodyHalfH = state.length / 2.0f;
		collector.method_73483(poses, BrightDanmakuRendering.body(state.body),
				(pose, buffer) -> DanmakuMesh.quad(pose, buffer, bodyHalfW, bodyHalfH,
						class_4608.field_21444, fade));
		if (state.cap > 0) {
			poses.method_22903();
			// Moves to y = −length/2, one end of the body in the rotated frame, so the cap is
			// centered there.
			poses.method_46416(0, -state.length / 2.0f, 0);
			float capHalf = 0.867f * state.cap;
			collector.method_73483(poses, BrightDanmakuRendering.type(state.capTexture, false),
					(pose, buffer) -> DanmakuMesh.additiveQuad(pose, buffer, capHalf, capHalf,
							class_4608.field_21444, fade));
			poses.method_22909();
		}
		// Closes the outer push, so the cap's own push and pop must stay nested inside it.
		poses.method_22909();
	}
}
