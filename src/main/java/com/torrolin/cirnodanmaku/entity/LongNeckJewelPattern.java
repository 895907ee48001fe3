/*
 * Runs a second timed pattern one frame per step call, returning the familiar spawns, lasers and
 * orbs produced during that frame. From FIRST_SPAWN on, each 240-frame cycle spawns two familiars
 * from the boss aimed away from the player, turning in opposite directions. A boss move starts 60
 * frames after each spawn. Each familiar turns for its first 90 frames and then flies straight,
 * firing a five-laser cross every 20 frames and an orb pair every 10 frames until it leaves the
 * screen box. Familiars, boss motion and the frame counter persist between calls, and all
 * randomness comes from the supplier in a fixed draw order.
 */
package com.torrolin.cirnodanmaku.entity;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

public final class LongNeckJewelPattern {
	public static final double PX = 0.0578;
	public static final int DURATION = 3600;
	public static final int FIRST_SPAWN = 90;
	public static final int CYCLE = 240;
	public static final int SPAWN_OFFSET = 120;
	public static final int MOVE_OFFSET = 60;
	public static final double FAMILIAR_SPEED = 1.5;
	public static final double FAMILIAR_OMEGA = 0.04363323;
	public static final int FAMILIAR_TURN_FRAMES = 90;
	public static final double LASER_SPEED = 3.0;
	public static final double LASER_LENGTH = 100.0;
	public static final double LASER_WIDTH = 10.0;
	public static final int LASER_INTERVAL = 20;
	public static final int LASER_FIRST = 5;
	public static final double LASER_RING_RADIUS = 32.0;
	public static final int[] LASER_COLORS = {6, 2, 4, 8, 13};
	public static final int LASER_BODY_SPRITE_BASE = 96;
	public static final int CAP_SPRITE_BASE = 146;
	public static final int[] COLOR_SMALL_OFFSET = {0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 0};
	public static final int ORB_SPRITE_BASE = 16;
	public static final int ORB_INTERVAL = 10;
	public static final int ORB_PER_VOLLEY = 2;
	public static final int[] ORB_COLORS = {6, 8, 13, 2, 4};
	public static final double ORB_SPEED_MIN = 0.5;
	public static final double ORB_SPEED_MAX = 1.0;
	public static final double ORB_ANGLE_RANGE = -PI;
	public static final int ORB_FLAGS = 530;
	public static final double ORB_ACCELERATION = 0.019166667;
	public static final int ORB_ACCEL_FRAMES = 120;
	public static final int ORB_FAST_SPAWN_FRAMES = 10;
	public static final int ORB_SPAWN_OFFSET_FACTOR = 4;
	public static final double BOSS_STEP_SPEED = 1.0;
	public static final int BOSS_MOVE_FRAMES = 60;
	public static final double BOUND_LOW_X = 32.0;
	public static final double BOUND_LOW_Y = 48.0;
	public static final double BOUND_HIGH_X = 352.0;
	public static final double BOUND_HIGH_Y = 128.0;
	public static final double FAMILIAR_SPRITE = 32.0;
	public static final double DEFAULT_PLAYER_X = 192.0;
	public static final double DEFAULT_PLAYER_Y = 384.0;

	public record Spawn(int id, double x, double y, double angle, double speed, double omega) {
	}

	public record Laser(int familiar, double x, double y, double angle, int color) {
	}

	public record Orb(int familiar, double x, double y, double angle, double speed, int color) {
	}

	public record Events(List<Spawn> spawns, List<Laser> lasers, List<Orb> orbs) {
	}

	/**
	 * Holds one familiar's motion and fire timing. beginFrame sets age each frame, and laserDue,
	 * orbDue and orbColor all read it, so beginFrame must run before them.
	 */
	public static final class Familiar {
		public final int id;
		public final int born;
		public final double spawnX, spawnY;
		public double x, y;
		public double speed;
		public double movementAngle;
		public double angularVelocity;
		public double lastVx, lastVy;
		public boolean alive = true;
		private boolean enteredBounds;
		private final double chordX, chordY;
		private int age;
		private boolean laserReady;
		private boolean orbReady;
		private int laserTimer;
		private int orbTimer;

		Familiar(int id, int born, double x, double y, double angle, double speed, double omega) {
			this.id = id;
			this.born = born;
			this.spawnX = this.x = x;
			this.spawnY = this.y = y;
			this.movementAngle = angle;
			this.speed = speed;
			this.angularVelocity = omega;
			this.chordX = x;
			this.chordY = y;
			this.laserTimer = LASER_FIRST;
			this.orbTimer = 0;
		}

		boolean laserDue() {
			// True at ages 5, 25, 45 and so on; together the two tests amount to age >= 5 with
			// (age - 5) divisible by 20.
			return age == LASER_FIRST || (age > LASER_FIRST && (age - LASER_FIRST) % LASER_INTERVAL == 0);
		}

		boolean orbDue() {
			return age % ORB_INTERVAL == 0;
		}

		int orbColor() {
			// The color advances every 10 ages through five entries: age 0 uses ORB_COLORS[0], age
			// 10 uses entry 1, and age 50 wraps back to entry 0.
			return ORB_COLORS[(age / ORB_INTERVAL) % ORB_COLORS.length];
		}

		// direction from the spawn point to the current position
		public double chordAngle() {
			return atan2(y - chordY, x - chordX);
		}

		void beginFrame(int age) {
			this.age = age;
			// Checked before advanceAngle in the same frame, so the turn is applied at ages 0 to
			// 89: 90 steps of 0.04363323, about 3.93 radians in all.
			if (age == FAMILIAR_TURN_FRAMES) {
				angularVelocity = 0.0;
			}
		}

		void advanceAngle() {
			movementAngle = normalize(movementAngle + angularVelocity);
		}

		void advancePosition() {
			// lastVx and lastVy hold this frame's displacement, which has length speed along the
			// current heading.
			double prevX = x, prevY = y;
			x += cos(movementAngle) * speed;
			y += sin(movementAngle) * speed;
			lastVx = x - prevX;
			lastVy = y - prevY;
		}

		// dies only after it has been on screen once and then leaves it
		void checkBounds() {
			// The box spans -16 to 400 in x and -16 to 464 in y. A familiar spawned inside it sets
			// enteredBounds on its first check.
			boolean in = x >= -FAMILIAR_SPRITE / 2 && x <= 400.0
					&& y >= -FAMILIAR_SPRITE / 2 && y <= 464.0;
			if (!enteredBounds) {
				enteredBounds = in;
			} else if (!in) {
				alive = false;
			}
		}
	}

	public final List<Familiar> familiars = new ArrayList<>();
	public double bossX = DEFAULT_PLAYER_X, bossY = 128.0;
	public double movementAngle;
	public int frame;
	private double moveOriginX, moveOriginY, moveDeltaX, moveDeltaY;
	private int moveTimer;
	private boolean moving;

	public static double normalize(double angle) {
		while (angle > PI)
			angle -= 2 * PI;
		while (angle < -PI)
			angle += 2 * PI;
		return angle;
	}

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

	/**
	 * After DURATION it returns empty lists and leaves frame unchanged. Spawns and move starts
	 * come first, then the boss takes its move step, then each living familiar turns, fires and
	 * moves.
	 */
	public Events step(DoubleSupplier random, double playerX, double playerY) {
		List<Spawn> spawns = new ArrayList<>();
		List<Laser> lasers = new ArrayList<>();
		List<Orb> orbs = new ArrayList<>();
		if (frame >= DURATION) {
			return new Events(spawns, lasers, orbs);
		}

		if (frame >= FIRST_SPAWN) {
			// Phases 0 and 120 spawn familiars with opposite turn directions; phases 60 and 180
			// start a boss move, each 60 frames after a spawn.
			int phase = (frame - FIRST_SPAWN) % CYCLE;
			if (phase == 0) {
				spawnFamiliar(spawns, orbs, random, FAMILIAR_OMEGA, playerX, playerY);
			} else if (phase == SPAWN_OFFSET) {
				spawnFamiliar(spawns, orbs, random, -FAMILIAR_OMEGA, playerX, playerY);
			} else if (phase == MOVE_OFFSET || phase == MOVE_OFFSET + SPAWN_OFFSET) {
				beginRandomMove(random, playerX, playerY);
			}
		}
		updateBoss();

		for (Familiar f : familiars) {
			// Familiars stay in the list after dying. A familiar spawned this frame was already
			// set up inside spawnFamiliar, so it is skipped here and first moves on the next
			// frame, at age 1.
			if (!f.alive || f.born == frame)
				continue;
			f.beginFrame(frame - f.born);
			f.advanceAngle();
			if (f.laserDue()) {
				volleyLasers(f, lasers);
			}
			if (f.orbDue()) {
				volleyOrbs(f, orbs, random);
			}
			f.advancePosition();
			f.checkBounds();
		}

		frame++;
		return new Events(spawns, lasers, orbs);
	}

	private void spawnFamiliar(List<Spawn> spawns, List<Orb> orbs, DoubleSupplier random,
			double omega, double playerX, double playerY) {
		// Adding PI points the familiar straight away from the player.
		double angle = normalize(atan2(playerY - bossY, playerX - bossX) + PI);
		Familiar f = new Familiar(familiars.size(), frame, bossX, bossY, angle,
				FAMILIAR_SPEED, omega);
		familiars.add(f);
		spawns.add(new Spawn(f.id, bossX, bossY, angle, FAMILIAR_SPEED, omega));
		// At age 0 the heading turns once, and because 0 is a multiple of ORB_INTERVAL, the first
		// orb pair fires from the boss position. No laser fires and the familiar does not move
		// this frame.
		f.beginFrame(0);
		f.advanceAngle();
		if (f.orbDue()) {
			volleyOrbs(f, orbs, random);
		}
	}

	private void volleyLasers(Familiar f, List<Laser> out) {
		// All five lasers share the chord angle. Laser 0 sits on the familiar, and lasers 1 to 4
		// sit 32 units out at the chord angle plus 0, PI/2, PI and 3PI/2.
		double angle = f.chordAngle();
		for (int i = 0; i < LASER_COLORS.length; i++) {
			double ox = 0, oy = 0;
			if (i > 0) {
				double a = angle + (i - 1) * (PI / 2);
				ox = cos(a) * LASER_RING_RADIUS;
				oy = sin(a) * LASER_RING_RADIUS;
			}
			out.add(new Laser(f.id, f.x + ox, f.y + oy, angle, LASER_COLORS[i]));
		}
	}

	private void volleyOrbs(Familiar f, List<Orb> out, DoubleSupplier random) {
		// Each volley draws in this order: pivot radius, two pivot angles, then angle and speed
		// for each orb, seven draws in all. The pivot offset lies in [-32, 32] on each axis, with
		// x and y using separate angles.
		int color = f.orbColor();
		double r = raw(random) * 2 - 1;
		r *= LASER_RING_RADIUS;
		double a1 = raw(random) * 2 * PI - PI;
		double a2 = raw(random) * 2 * PI - PI;
		double pivotDx = cos(a1) * r;
		double pivotDy = sin(a2) * r;
		for (int i = 0; i < ORB_PER_VOLLEY; i++) {
			// The angle runs from 0 at a draw of 0 to -PI at a draw of 1, and speed lies in [0.5,
			// 1.0]. Each orb starts speed * 4 units back along its heading from the pivot, for
			// example 4 units at speed 1.0.
			double angle = raw(random) * ORB_ANGLE_RANGE;
			double speed = raw(random) * (ORB_SPEED_MAX - ORB_SPEED_MIN) + ORB_SPEED_MIN;
			double x = f.x + pivotDx - cos(angle) * speed * ORB_SPAWN_OFFSET_FACTOR;
			double y = f.y + pivotDy - sin(angle) * speed * ORB_SPAWN_OFFSET_FACTOR;
			out.add(new Orb(f.id, x, y, angle, speed, color));
		}
	}

	private static double raw(DoubleSupplier random) {
		return random.getAsDouble();
	}

	private void beginRandomMove(DoubleSupplier random, double playerX, double playerY) {
		// The first draw picks a quarter-turn range starting at base, where base depends on which
		// side of the boss the player is on. Near the x edges, angles pointing further outward are
		// mirrored inward. When bossY is between 80 and 96, both y checks run and leave the angle
		// non-positive.
		double base = playerX < bossX ? 2.3561945 : -0.78539819;
		double angle = normalize(raw(random) * (PI / 2) + base);
		if (bossX < 128.0) {
			if (angle > PI / 2)
				angle = PI - angle;
			else if (angle < -PI / 2)
				angle = -PI - angle;
		}
		if (bossX > 256.0) {
			if (angle >= 0 && angle < PI / 2)
				angle = PI - angle;
			else if (angle <= 0 && angle > -PI / 2)
				angle = -PI - angle;
		}
		if (bossY < 96.0 && angle < 0)
			angle = -angle;
		if (bossY > 80.0 && angle > 0)
			angle = -angle;
		movementAngle = angle;
		moveOriginX = bossX;
		moveOriginY = bossY;
		// The move totals 1.0 * 60 = 60 units, covered over 60 frames of updateBoss.
		moveDeltaX = cos(angle) * BOSS_STEP_SPEED * BOSS_MOVE_FRAMES;
		moveDeltaY = sin(angle) * BOSS_STEP_SPEED * BOSS_MOVE_FRAMES;
		moveTimer = BOSS_MOVE_FRAMES;
		moving = true;
	}

	private void updateBoss() {
		if (!moving)
			return;
		moveTimer--;
		// moveTimer is decremented first, so t runs 1/60, 2/60, and so on, and ease type 4 maps p
		// = 0.5 to 0.75. The boss is moved by its difference from the current position. On the
		// last frame it snaps to the exact end point instead.
		double t = 1 - moveTimer / (double) BOSS_MOVE_FRAMES;
		if (t < 0)
			t = 0;
		t = ease(t, 4);
		double x = moveOriginX + moveDeltaX * t;
		double y = moveOriginY + moveDeltaY * t;
		double vx = x - bossX, vy = y - bossY;
		if (moveTimer <= 0) {
			bossX = moveOriginX + moveDeltaX;
			bossY = moveOriginY + moveDeltaY;
			moving = false;
		} else {
			bossX += vx;
			bossY += vy;
		}
	}

	public boolean finished() {
		return frame >= DURATION;
	}
}
