/*
 * Simulates a boss bullet pattern one frame at a time, with each step call moving the boss,
 * spawning emitter pairs at fixed points of a 360-frame cycle, and having every live emitter fire
 * a five-bullet ring through the Scene callbacks. The only randomness is the 16-bit seed, so equal
 * seeds and equal target answers give equal output. Positions are rounded to hundredths after each
 * move. step must be called once per frame, and it stops for good after TIMEOUT frames.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.Iterator;

public final class StarRitualPattern {
    public static final double PX = 0.0578;
    /**
     * Frame count at which step sets done; from then on every call returns at once.
     */
    public static final int TIMEOUT = 4200;

    public record Point(double x, double y) {}
    /**
     * delay falls from 60 at age 1 to 11 at age 50. hue is 2 for red emitters and 6 for the
     * others. targetSpeed is 2 or 3. accelerationAngle is the emitter's direction before this
     * frame's turn.
     */
    public record Bullet(float x, float y, float angle, int hue, int delay, float targetSpeed, float accelerationAngle) {}

    /**
     * target is asked for when a cycle starts, for each new emitter and before each random move.
     * declare fires once, on frame 0. shoot fires at most once per frame, and only when some
     * emitter fired.
     */
    public interface Scene {
        Point target();

        void emit(Bullet bullet);

        void declare();

        void shoot();
    }

    /**
     * A single bullet source that walks a straight edge from start to end over ten frames;
     * nextEdge then moves the end to the next vertex on a circle of radius around (cx, cy). half
     * marks the mirrored member of a pair: its vertexStep and turn flip sign and its rings are
     * shifted by half a gap.
     */
    private static final class Emitter {
        final int born;
        final boolean red;
        final boolean half;
        final float cx;
        final float cy;
        final float radius;
        /**
         * The ring angle is fixed at spawn, pointing from the first vertex toward the target's
         * position at that moment, and is never re-aimed.
         */
        final float aim;
        final float vertexStep;
        final float turn;
        /**
         * direction is reset to vertex at each edge start and then turned by turn every frame,
         * which makes the acceleration angle curve.
         */
        float vertex;
        float direction;
        float startX;
        float startY;
        float endX;
        float endY;

        Emitter(int born, boolean red, boolean half, float heading, float x, float y, Point target) {
            this.born = born;
            this.red = red;
            this.half = half;
            cx = x;
            cy = y;
            radius = red ? 32.0F : 48.0F;
            vertex = heading;
            vertexStep = half ? -2.513274F : 2.513274F;
            turn = red ? (half ? 0.1309F : -0.1309F) : (half ? -0.024544F : 0.024544F);
            startX = (float) (x + Math.cos(vertex) * radius);
            startY = (float) (y + Math.sin(vertex) * radius);
            aim = (float) Math.atan2(target.y() - startY, target.x() - startX);
        }

        /**
         * Runs on the first frame of each ten-frame edge; the start point stays where the previous
         * edge ended.
         */
        void nextEdge() {
            vertex += vertexStep;
            direction = vertex;
            endX = (float) (cx + Math.cos(vertex) * radius);
            endY = (float) (cy + Math.sin(vertex) * radius);
        }
    }

    public float bossX;
    public float bossY = 128.0F;
    public int frame;
    public boolean done;

    /**
     * 16-bit state; the constructor keeps only the low 16 bits of the given seed.
     */
    private int seed;
    /**
     * Starts at 40 so that no glide runs until randomMove resets it.
     */
    private int moveAge = 40;
    private float heading;
    private float moveAngle;
    private final ArrayList<Emitter> children = new ArrayList<>();

    public StarRitualPattern(int seed) {
        this.seed = seed & 65535;
    }

    /**
     * Mixes the state with an xor and a subtraction, then rotates the 16 bits left by two; the two
     * shifted parts never overlap, so the addition acts as an or.
     */
    private int rand16() {
        var next = (seed ^ 38448) - 25939 & 65535;
        seed = (next >>> 14) + (next << 2) & 65535;
        return seed;
    }

    /**
     * Joins two draws, high then low, into one 32-bit value, scales it linearly and shifts it down
     * by one to get a signed value.
     */
    private double signedRandom() {
        long high = rand16();
        long low = rand16();
        return (high << 16 | low) * 4.656612873077393E-10 - 1.0;
    }

    /**
     * Brings an angle into -π..π by whole turns; the loops also handle values that are several
     * turns out.
     */
    static float wrap(float angle) {
        while (angle > (float) Math.PI) {
            angle -= (float) (Math.PI * 2);
        }
        while (angle < (float) -Math.PI) {
            angle += (float) (Math.PI * 2);
        }
        return angle;
    }

    /**
     * Truncates toward negative infinity at two decimals: 1.239 gives 1.23 and -1.231 gives -1.24.
     */
    static float centi(float value) {
        return (float) (Math.floor(value * 100.0) * 0.01f);
    }

    /**
     * Near either side limit the glide points back toward the middle; otherwise it points toward
     * the target's side. A low or high bossY then forces the sign of the wrapped angle, so the
     * vertical movement heads back into the band.
     */
    private void randomMove(Point target) {
        double random = signedRandom();
        double angle;
        if (bossX <= -70.0F) {
            angle = random * 1.0471975803375244;
        } else if (bossX >= 70.0F) {
            angle = random * (float) Math.PI * (1.0F / 3.0F) + (float) Math.PI;
        } else if (bossX >= target.x()) {
            angle = random * (float) Math.PI * 0.5 + (float) Math.PI;
        } else {
            angle = random * 1.5707963705062866;
        }
        moveAngle = wrap((float) angle);
        if (bossY <= 80.0F) {
            moveAngle = Math.abs(moveAngle);
        } else if (bossY >= 112.0F) {
            moveAngle = -Math.abs(moveAngle);
        }
        // Starts a 40-frame glide in step.
        moveAge = 0;
    }

    /**
     * The order matters: the boss moves first, spawns then use the moved position, emitters fire
     * next, and frame is incremented last, so an emitter spawned on this frame has age 0 and stays
     * silent until the next one.
     */
    public void step(Scene scene) {
        if (done) {
            return;
        }
        if (frame >= TIMEOUT) {
            done = true;
            return;
        }

        if (moveAge < 40) {
            // Speed falls linearly, from 1.95 at moveAge 1 to 0 at moveAge 40, so a whole glide
            // covers about 39 units.
            var speed = (float) (2.0 - 2.0 * (++moveAge / 40.0));
            bossX = centi(centi(bossX + (float) (Math.cos(moveAngle) * speed)));
            bossY = centi(centi(bossY + (float) (Math.sin(moveAngle) * speed)));
            // Clamping after rounding keeps the boss inside -140..140 and 64..128 even when the
            // glide points outward.
            bossX = Math.clamp(bossX, -140.0F, 140.0F);
            bossY = Math.clamp(bossY, 64.0F, 128.0F);
        }

        if (frame == 0) {
            scene.declare();
        }
        if (frame >= 80) {
            // The cycle starts at frame 80. Phase 0 re-aims heading and spawns a red pair, phase
            // 150 spawns the other pair with the same heading, and phase 300 starts a glide that
            // is over by phase 340.
            int phase = (frame - 80) % 360;
            if (phase == 0) {
                Point target = scene.target();
                heading = (float) Math.atan2(target.y() - bossY, target.x() - bossX);
                spawn(scene, true);
            }
            if (phase == 150) {
                spawn(scene, false);
            }
            if (phase == 300) {
                randomMove(scene.target());
            }
        }

        boolean sound = false;
        for (Iterator<Emitter> iterator = children.iterator(); iterator.hasNext(); ) {
            Emitter emitter = iterator.next();
            // An emitter is active from age 1 to age 50, which is five ten-frame edges, and is
            // dropped at age 51.
            int age = frame - emitter.born;
            if (age == 0) {
                continue;
            }
            if (age > 50) {
                iterator.remove();
                continue;
            }

            // along runs from 1 to 10 within each edge: age 10 gives 10, and age 11 gives 1 again.
            int along = (age - 1) % 10 + 1;
            if (along == 1) {
                emitter.nextEdge();
            }
            // Interpolates along the current edge; when along is 10 the point is exactly the edge
            // end.
            float x = centi(centi(emitter.startX + (emitter.endX - emitter.startX) * (along / 10.0F)));
            float y = centi(centi(emitter.startY + (emitter.endY - emitter.startY) * (along / 10.0F)));
            float accelerationAngle = emitter.direction;
            // This frame's bullets get the direction from before the turn; the next frame's
            // bullets get it one turn later.
            emitter.direction = wrap(emitter.direction + emitter.turn);
            for (int i = 0; i < 5; i++) {
                // Five angles a fifth of a turn apart, starting from aim; the half emitter adds
                // half a turn before the division, which shifts its ring by half a gap.
                float angle = (float) (emitter.aim + (i * (float) (Math.PI * 2) + (emitter.half ? (float) Math.PI : 0.0F)) / 5.0);
                scene.emit(new Bullet(x, y, angle, emitter.red ? 2 : 6, 61 - age, emitter.red ? 2.0F : 3.0F, accelerationAngle));
            }
            if (along == 10) {
                // The next edge begins at this edge's end, rounded.
                emitter.startX = centi(emitter.endX);
                emitter.startY = centi(emitter.endY);
            }
            sound = true;
        }
        if (sound) {
            scene.shoot();
        }
        frame++;
    }

    /**
     * Adds a mirrored pair born on this frame; both start from the boss position and the current
     * heading, and each asks the scene for the target separately.
     */
    private void spawn(Scene scene, boolean red) {
        for (int side = 0; side < 2; side++) {
            children.add(new Emitter(frame, red, side == 1, heading, bossX, bossY, scene.target()));
        }
    }
}
