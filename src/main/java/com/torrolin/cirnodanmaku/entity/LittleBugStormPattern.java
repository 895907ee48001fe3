/*
 * Runs a timed bullet pattern one frame at a time: each call to step advances frame by one and
 * returns the rings, familiar spawns and eggs fired during that frame. Up to four waves begin at
 * FIRST_WAVE, WAVE frames apart. Each wave fires a ring run from the boss, then moves the boss and
 * launches a fan of familiars that follow Hermite curves and lay eggs, after which the ring and
 * fan directions are mirrored for the next wave. The familiars list, boss position and mirror
 * state persist between calls. One DoubleSupplier is consumed in a fixed order, so the same seed
 * and player inputs replay the same events.
 */
package com.torrolin.cirnodanmaku.entity;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.clamp;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

public final class LittleBugStormPattern {
	public static final double PX = 0.0578;
	public static final int DURATION = 2220;
	public static final int FIRST_WAVE = 90;
	public static final int RING_FRAMES = 192;
	public static final int POST_RING = 200;
	public static final int FAMILIAR_COUNT = 6;
	public static final int FAMILIAR_GAP = 10;
	public static final int WAVE = 632;
	/**
	 * 192 + 200 = 392 is the phase within a wave at which the boss starts moving, the fan is aimed
	 * and slot 0 spawns.
	 */
	public static final int FAMILIAR_AT = RING_FRAMES + POST_RING;
	public static final int RING_INTERVAL = 4;
	/**
	 * 192 / 4 = 48 rings per wave, numbered 0 to 47 in nextRing.
	 */
	public static final int RINGS_PER_WAVE = RING_FRAMES / RING_INTERVAL;
	public static final int RING_COUNT_BASE = 5;
	public static final double RING_SPEED_PER_COUNT = 0.2;
	public static final double RING_SPEED_BASE = 1.0;
	public static final double RING_SPEED_STEP = 0.006;
	public static final double RING_ANGLE0 = -PI / 2;
	public static final double RING_WIDTH = PI / 12;
	public static final double FAN_STEP = PI / 5;
	public static final double FAN_BASE = PI / 2;
	public static final double EGG_TURN = PI / 2;
	public static final double[] HATCH_TURN = {PI / 2, PI, -PI / 2};
	public static final double[] HATCH_SPEED = {1.1, 1.2, 1.3};
	public static final int[] HATCH_HUE = {13, 11, 10};
	public static final double FAMILIAR_RADIUS = 128.0;
	public static final double FAMILIAR_JITTER = 40.0;
	public static final int FAMILIAR_ATTACH = 129;
	public static final int FAMILIAR_EGGS = 6;
	public static final int FAMILIAR_EGG_GAP = 4;
	public static final int FAMILIAR_END = 213;
	public static final double EGG_SPAWN_OFFSET = 16.0;
	public static final double EGG_SPEED_MIN = 0.5;
	public static final double EGG_SPEED_MAX = 2.0;
	public static final int EGG_TYPE = 3;
	public static final int EGG_HUE = 8;
	public static final int EGG_FLAGS = 520;
	public static final double DEFAULT_PLAYER_X = 192.0;
	public static final double DEFAULT_PLAYER_Y = 384.0;

	public record Ring(double x, double y, int count, double angle, double speed,
			double turn, double hatchTurn, double hatchSpeed, int hatchHue) {
	}

	public record Spawn(int id, double x, double y, double angle, double targetX, double targetY) {
	}

	public record Egg(int familiar, double x, double y, double angle, double speed) {
	}

	public record Events(List<Ring> rings, List<Spawn> spawns, List<Egg> eggs) {
	}

	/**
	 * Tracks one familiar from its spawn frame. Its position follows a cubic Hermite curve from
	 * spawn to target with the given start and end tangents, then keeps drifting. step sets
	 * expired once its age reaches FAMILIAR_END.
	 */
	public static final class Familiar {
		public final int id;
		public final int born;
		public final double spawnX, spawnY, targetX, targetY;
		public final double tangentX0, tangentX1, tangentY0, tangentY1;
		public double x, y;
		public boolean expired;
		public boolean faded;

		Familiar(int id, int born, double x, double y, double targetX, double targetY,
				double tangentX0, double tangentX1, double tangentY0, double tangentY1) {
			this.id = id;
			this.born = born;
			this.spawnX = this.x = x;
			this.spawnY = this.y = y;
			this.targetX = targetX;
			this.targetY = targetY;
			this.tangentX0 = tangentX0;
			this.tangentX1 = tangentX1;
			this.tangentY0 = tangentY0;
			this.tangentY1 = tangentY1;
		}

		public int age(int frame) {
			return frame - born;
		}

		void advance(int age) {
			// (age + 2) / 130 reaches 1 at age 128, so the curve ends on the target on that frame;
			// the spawn frame, at age 0, already starts at t = 2/130.
			double t = Math.min(1.0, (age + 2) / 130.0);
			x = hermite(spawnX, targetX, tangentX0, tangentX1, t);
			y = hermite(spawnY, targetY, tangentY0, tangentY1, t);
			// past the end of the curve, keep moving along its last step
			if (age > FAMILIAR_ATTACH - 1) {
				// hermite at t = 1 equals the target, so target minus the point at t = 129/130 is
				// the curve's final step. From age 129 on, that step is added once for each frame
				// past age 128; for example, age 131 adds it three times.
				double prev = 129.0 / 130.0;
				x += (age - (FAMILIAR_ATTACH - 1)) * (targetX - hermite(spawnX, targetX, tangentX0, tangentX1, prev));
				y += (age - (FAMILIAR_ATTACH - 1)) * (targetY - hermite(spawnY, targetY, tangentY0, tangentY1, prev));
			}
		}
	}

	/**
	 * Per-wave ring state: offset and speed change after every ring, and step is nudged by
	 * stepDelta, a tenth of the starting step, after every third ring.
	 */
	private static final class RingRun {
		final int count;
		final double turn;
		final double stepDelta;
		double speed;
		double offset;
		double step;

		RingRun(int count, double speed, double offset, double step, double turn) {
			this.count = count;
			this.speed = speed;
			this.offset = offset;
			this.step = step;
			this.turn = turn;
			this.stepDelta = step * 0.1;
		}
	}

	public final List<Familiar> familiars = new ArrayList<>();
	public int frame;
	public double bossX = DEFAULT_PLAYER_X, bossY = 128.0;
	private double fanBase = FAN_BASE;
	private double fanStep = FAN_STEP;
	private double ringStep = 0.049087387;
	private double fanAngle;
	private RingRun run;
	private int nextRing;
	private int moveAge = 60;
	private double moveX, moveY, moveDX, moveDY;

	public boolean finished() {
		return frame >= DURATION;
	}

	/**
	 * Must be called once per frame; after DURATION it returns empty lists without advancing
	 * frame. Within a wave the order matters: the ring run is reset before its first ring, and the
	 * boss move and fan aim happen before slot 0 spawns. Familiars spawned this frame are handled
	 * by the loop below at age 0.
	 */
	public Events step(DoubleSupplier random, double playerX, double playerY) {
		List<Ring> rings = new ArrayList<>();
		List<Spawn> spawns = new ArrayList<>();
		List<Egg> eggs = new ArrayList<>();
		if (frame >= DURATION) {
			return new Events(rings, spawns, eggs);
		}

		// With DURATION 2220, wave 3 starts at frame 1986 and stepping stops at its phase 234, so
		// that wave fires its 48 rings but never reaches the familiar phase.
		int local = frame - FIRST_WAVE;
		if (local >= 0) {
			int wave = local / WAVE;
			int phase = local % WAVE;
			if (wave < 4) {
				if (phase == 0)
					beginRingRun(wave);
				if (phase < RING_FRAMES && phase % RING_INTERVAL == 0)
					rings.add(nextRing());
				if (phase == FAMILIAR_AT) {
					beginBossMove(random, playerX);
					aimFamiliars(playerX, playerY);
				}
				// Slots 0 to 5 spawn at phases 392, 402, ..., 442; endWave at phase 452 runs after
				// the last of them.
				if (phase >= FAMILIAR_AT && (phase - FAMILIAR_AT) % FAMILIAR_GAP == 0) {
					int slot = (phase - FAMILIAR_AT) / FAMILIAR_GAP;
					if (slot < FAMILIAR_COUNT)
						spawns.add(spawnFamiliar(slot, random));
				}
				if (phase == FAMILIAR_AT + FAMILIAR_COUNT * FAMILIAR_GAP)
					endWave();
			}
		}

		// Familiars are never removed from the list, only flagged. Eggs are laid before advance,
		// so each egg starts from the position computed on the previous frame.
		for (Familiar f : familiars) {
			if (f.expired)
				continue;
			int age = f.age(frame);
			if (age >= FAMILIAR_END) {
				f.expired = true;
				continue;
			}
			// Eggs come at ages 129, 133, ..., 149, six in all, well before the familiar expires
			// at age 213.
			if (age >= FAMILIAR_ATTACH && (age - FAMILIAR_ATTACH) % FAMILIAR_EGG_GAP == 0) {
				int k = (age - FAMILIAR_ATTACH) / FAMILIAR_EGG_GAP;
				if (k < FAMILIAR_EGGS)
					eggs.add(layEgg(f, random));
			}
			f.advance(age);
		}
		// Runs after spawning, so slot 0 leaves from the boss position held before the move begun
		// this frame takes its first step.
		advanceBoss();

		frame++;
		return new Events(rings, spawns, eggs);
	}

	private void beginRingRun(int wave) {
		// Wave 0 gives count 5 at speed 5 * 0.2 + 1 = 2.0, and wave 3 gives count 8 at speed 2.6.
		// The sign of turn follows ringStep, so it flips whenever endWave mirrors the step.
		int count = RING_COUNT_BASE + wave;
		double speed = count * RING_SPEED_PER_COUNT + RING_SPEED_BASE;
		double turn = ringStep >= 0 ? PI / 2 : -PI / 2;
		run = new RingRun(count, speed, RING_ANGLE0, ringStep, turn);
		nextRing = 0;
	}

	private Ring nextRing() {
		// Hatch values cycle with n % 3. The step grows by stepDelta after rings 2, 5, ..., 23 and
		// shrinks after rings 26, ..., 47, eight times each, so it ends where it began. Speed
		// drops 0.006 per ring; in wave 0 it falls from 2.0 to 1.718 by ring 47.
		int n = nextRing++;
		Ring ring = new Ring(bossX, bossY, run.count, run.offset, run.speed, run.turn,
				HATCH_TURN[n % 3], HATCH_SPEED[n % 3], HATCH_HUE[n % 3]);
		run.offset += run.step;
		run.speed -= RING_SPEED_STEP;
		if (n % 3 == 2)
			run.step += n < 24 ? run.stepDelta : -run.stepDelta;
		return ring;
	}

	private void aimFamiliars(double playerX, double playerY) {
		// Adding fanBase (±PI/2) puts slot 0 a quarter turn to one side of the player direction.
		// With fanStep PI/5, slots 0 to 5 sweep 180 degrees across to the other side.
		fanAngle = atan2(playerY - bossY, playerX - bossX) + fanBase;
	}

	private Spawn spawnFamiliar(int slot, DoubleSupplier random) {
		double angle = fanAngle - slot * fanStep;
		double x = bossX, y = bossY;
		double tx = x + cos(angle) * FAMILIAR_RADIUS;
		double ty = y + sin(angle) * FAMILIAR_RADIUS;
		// Four random draws, one per tangent component, each giving ±40.
		double tx0 = signed(random) * FAMILIAR_JITTER;
		double tx1 = signed(random) * FAMILIAR_JITTER;
		double ty0 = signed(random) * FAMILIAR_JITTER;
		double ty1 = signed(random) * FAMILIAR_JITTER;
		// Taking familiars.size() before add makes id equal to the list index, which holds because
		// the list only grows.
		Familiar f = new Familiar(familiars.size(), frame, x, y, tx, ty, tx0, tx1, ty0, ty1);
		familiars.add(f);
		return new Spawn(f.id, x, y, angle, f.targetX, f.targetY);
	}

	// mirrors the pattern for the next wave
	private void endWave() {
		ringStep = -ringStep;
		fanBase = -fanBase;
		fanStep = -fanStep;
	}

	private Egg layEgg(Familiar f, DoubleSupplier random) {
		// Draws are taken in the order x offset, y offset, angle, speed. Offsets fall in [-16,
		// 16], the angle runs from PI at a draw of 0 down to -PI at a draw of 1, and speed falls
		// in [0.5, 2.0].
		double ox = random.getAsDouble() * EGG_SPAWN_OFFSET * 2 - EGG_SPAWN_OFFSET;
		double oy = random.getAsDouble() * EGG_SPAWN_OFFSET * 2 - EGG_SPAWN_OFFSET;
		double angle = random.getAsDouble() * (-PI * 2) + PI;
		double speed = random.getAsDouble() * (EGG_SPEED_MAX - EGG_SPEED_MIN) + EGG_SPEED_MIN;
		return new Egg(f.id, f.x + ox, f.y + oy, angle, speed);
	}

	/**
	 * Returns ±1 from the low bit of a 16-bit value. A NativeRandom supplies one raw output, which
	 * is a single state step; any other supplier's double is first scaled to 0..65536, costing one
	 * getAsDouble call.
	 */
	static double signed(DoubleSupplier random) {
		if (random instanceof NativeRandom nativeRandom) {
			return (nativeRandom.nextU16() & 1) != 0 ? 1.0 : -1.0;
		}
		return ((int) (random.getAsDouble() * 65536.0) & 1) != 0 ? 1.0 : -1.0;
	}

	// 16-bit generator; doubles are built from two consecutive outputs
	public static final class NativeRandom implements DoubleSupplier {
		private int state;

		public NativeRandom(int seed) {
			// Only the low 16 bits of the seed are kept, and every state update is masked back to
			// 16 bits.
			this.state = seed & 0xffff;
		}

		public int nextU16() {
			int t = ((state ^ 0x9630) - 25939) & 0xffff;
			state = (((t & 0xc000) >>> 14) + t * 4) & 0xffff;
			return state;
		}

		@Override
		public double getAsDouble() {
			// The first output becomes the high 16 bits and the second the low 16, so n runs from
			// 0 to 2^32 - 1.
			long n = (((long) nextU16()) << 16) | nextU16();
			// The division is done in float, so the range is 0..1 inclusive: the largest values
			// round to exactly 1.
			return n / 4.294967295e9f;
		}
	}

	/**
	 * Cubic Hermite interpolation: returns a at p = 0 and b at p = 1, with c and d as the start
	 * and end tangents. For example, p = 0.5 gives (a + b) / 2 + (c - d) / 8.
	 */
	public static double hermite(double a, double b, double c, double d, double p) {
		return (p - 1) * (p - 1) * (2 * p + 1) * a + p * p * (3 - 2 * p) * b + (1 - p) * (1 - p) * p * c
				+ (p - 1) * p * p * d;
	}

	private void beginBossMove(DoubleSupplier random, double playerX) {
		double angle;
		// The first draw picks a quarter-turn cone on the player's side: [3PI/4, 5PI/4], wrapped
		// into [-PI, PI], when the player is to the left, and [-PI/4, PI/4] otherwise.
		if (playerX < bossX) {
			angle = normalize(random.getAsDouble() * PI / 2 + 3 * PI / 4);
		} else {
			angle = random.getAsDouble() * PI / 2 - PI / 4;
		}
		// Near the left edge a leftward angle is reflected across the vertical axis, so 3PI/4
		// becomes PI/4; near the right edge, rightward angles are reflected the other way.
		if (bossX < 128.0) {
			if (angle > PI / 2) {
				angle = PI - angle;
			} else if (angle < -PI / 2) {
				angle = -PI - angle;
			}
		}
		if (bossX > 256.0) {
			if (angle < PI / 2 && angle >= 0) {
				angle = PI - angle;
			} else if (angle > -PI / 2 && angle <= 0) {
				angle = -PI - angle;
			}
		}
		// The y checks run in order, so when bossY is between 80 and 96 the angle is first made
		// non-negative and then non-positive.
		if (bossY < 96.0 && angle < 0)
			angle = -angle;
		if (bossY > 80.0 && angle > 0)
			angle = -angle;
		moveX = bossX;
		moveY = bossY;
		// The move covers 1.3 * 60 = 78 units in total, spread over 60 frames by advanceBoss.
		moveDX = cos(angle) * 1.3 * 60.0;
		moveDY = sin(angle) * 1.3 * 60.0;
		moveAge = 0;
	}

	private void advanceBoss() {
		// moveAge starts at 60, so the boss stays put until the first beginBossMove.
		if (moveAge >= 60)
			return;
		// The pre-increment gives t from 1/60 to 1 over 60 calls. Ease type 4, 1 - (1 - p)^2,
		// starts fast and slows, so p = 0.5 gives 0.75. Clamping applies to each frame's point,
		// not to the stored move.
		double t = ease(++moveAge / 60.0, 4);
		double x = moveX + moveDX * t;
		double y = moveY + moveDY * t;
		bossX = clamp(x, 32.0, 352.0);
		bossY = clamp(y, 48.0, 128.0);
	}

	public static double normalize(double angle) {
		// Shifts the angle by whole turns into [-PI, PI]; an angle far outside that range takes
		// several passes.
		while (angle > PI)
			angle -= 2 * PI;
		while (angle < -PI)
			angle += 2 * PI;
		return angle;
	}

	/**
	 * Types 1 to 3 ease in with powers 2 to 4, types 4 to 6 ease out with the same powers, and any
	 * other type is linear.
	 */
	static double ease(double p, int type) {
		return switch (type) {
			case 1 -> p * p;
			case 2 -> p * p * p;
			case 3 -> p * p * p * p;
			case 4 -> 1 - (1 - p) * (1 - p);
			case 5 -> 1 - pow(1 - p, 3);
			case 6 -> 1 - pow(1 - p, 4);
			default -> p;
		};
	}
}
