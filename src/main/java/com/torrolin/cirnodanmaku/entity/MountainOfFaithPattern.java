/*
 * A deterministic timeline that is stepped once per frame and reports bullets through Scene
 * callbacks. Each phase spawns a group of five emitters; each emitter lives for count frames and
 * emits one bullet per frame before it is dropped. A 16-bit seeded generator picks a new heading
 * every cycle, and stepping stops for good once frame reaches TIMEOUT.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Platform-neutral model of the Mountain of Faith bullet pattern, stepped once per frame.
 */
public final class MountainOfFaithPattern {
    public static final double PX = 0.0578;
    /**
     * Frame at which step sets done; later calls return at once.
     */
    public static final int TIMEOUT = 3600;

    /**
     * declare fires once at frame 90, emit fires for each bullet, and shoot fires at most once per
     * frame after any emit.
     */
    public interface Scene {
        void declare();

        void shoot();

        void emit(Bullet bullet);
    }

    /**
     * Coordinates are rounded to 0.01 with y shifted by 160. Delay is 161 minus emitter age, so
     * age 1 gives 160 and age 60 gives 101.
     */
    public record Bullet(float x, float y, float angle, int hue, int delay, float acceleration) {
    }

    /**
     * Sweeps a point around a centre placed against the source direction, and advances a separate
     * firing angle.
     */
    private static final class Emitter {
        final int born;
        final int count;
        final int hue;
        final float rate;
        final float stride;
        final float radius;
        final float cx;
        final float cy;
        final float acceleration;
        float orbit;
        float angle;

        Emitter(int born, int count, int hue, float source, float position, int progress, int spin) {
            this.born = born;
            this.count = count;
            this.hue = hue;
            boolean outer = count == 60;
            // Outer rings (count 60) start a tenth of a turn ahead; inner rings start a quarter
            // turn per spin unit, so the sign of spin picks the side.
            orbit = outer ? source + 0.62831855F : source + spin * 1.5707964F;
            // Outer rings sweep 5.026548 rad over their 60 frames, 0.8 of a turn. Inner rings
            // sweep 0.07853982 × 40 = π, half a turn.
            rate = outer ? 5.026548F * spin / 60.0F : 0.07853982F * spin;
            // For position 96 the radius is 56.448 and the centre sits 77.664 behind the source
            // direction.
            radius = outer ? 48.0F : position * 0.588F;
            float centreOffset = outer ? -48.0F : position * -0.809F;
            cx = (float) (Math.cos(source) * centreOffset);
            cy = (float) (Math.sin(source) * centreOffset);
            // Firing starts opposite the orbit point and then turns by 5/8 of the orbit rate per
            // frame.
            angle = orbit - 3.141593F;
            stride = rate * 5.0F / 8.0F;
            // Grows with progress: 0.013 + 4*0.00023 at first, up to 26*0.00023 extra once
            // progress stops at 26.
            acceleration = (outer ? 0.013F : 0.014F) + progress * 0.00023F;
        }
    }

    public boolean done;
    public int frame;

    /**
     * Frame of the next phase: first 150, then 210 and 250, then 410 once the wait of 110 is
     * added.
     */
    private int next = 150;
    private int phase;
    private int cycle;
    private int wait = 120;
    private int progress = 4;
    private int spin = 1;
    private int seed;
    /**
     * Direction of the first emitter in the next group. It starts at π/2, and group leaves it on
     * the fifth emitter's direction.
     */
    private float heading;
    private final ArrayList<Emitter> emitters = new ArrayList<>();

    public MountainOfFaithPattern(int randomSeed) {
        // The generator only works on 16 bits, so higher seed bits are discarded.
        seed = randomSeed & 0xFFFF;
        heading = 1.570796F;
    }

    /**
     * XOR, then a subtraction that wraps modulo 65536, then a 16-bit left rotation by two. The
     * parts of the rotation cannot overlap, so the + acts as OR.
     */
    private int random16() {
        seed = (((seed ^ 0x9630) - 25939) & 0xFFFF);
        seed = (((seed >>> 14) + (seed << 2)) & 0xFFFF);
        return seed;
    }

    private float randomAngle() {
        long high = random16();
        long low = random16();
        // Joins two draws into a 32-bit value, scales it to [0, 2), then maps that onto [-π, π).
        return (float) (((high << 16 | low) * 4.656612873077393e-10 - 1.0) * (float) Math.PI);
    }

    /**
     * The loops handle angles more than one turn away.
     */
    private static float wrap(float angle) {
        while (angle > (float) Math.PI) angle -= (float) (Math.PI * 2.0);
        while (angle < -(float) Math.PI) angle += (float) (Math.PI * 2.0);
        return angle;
    }

    /**
     * Floors to two decimals: 12.345 becomes 12.34 and -1.234 becomes -1.24.
     */
    private static float centi(float value) {
        return (float) (Math.floor(value * 100.0F) * 0.01F);
    }

    private void group(int count, int hue, float position) {
        for (int i = 0; i < 5; i++) {
            // All five emitters share the current frame, progress and spin. Heading advances a
            // fifth of a turn between them but not after the last.
            emitters.add(new Emitter(frame, count, hue, heading, position, progress, spin));
            if (i < 4) heading = wrap(heading + 1.256637F);
        }
    }

    public void step(Scene scene) {
        if (done) return;
        if (frame >= TIMEOUT) {
            done = true;
            return;
        }

        if (frame == 90) scene.declare();

        // Three phases per cycle: outer ring, then 60 frames later a middle ring, then 40 later an
        // outer wider ring, then a wait of 120 frames that falls from 110 to 60 in later cycles.
        if (frame == next) {
            if (phase == 0) {
                // Cycle 0 keeps the constructor values; later cycles tighten wait and progress and
                // reverse spin.
                if (cycle > 0) {
                    if (wait > 60) wait -= 10;
                    if (progress < 25) progress += 2;
                    spin = -spin;

                    heading = randomAngle();
                }

                // Hue alternates by cycle parity, 2 on even cycles and 9 on odd ones.
                group(60, (cycle & 1) == 0 ? 2 : 9, 48.0F);
                next += 60;
                phase = 1;
            } else if (phase == 1) {
                // Each later group starts opposite the previous group's last heading. The value is
                // not wrapped, since the Emitter only feeds it to cos, sin and wrap.
                heading = heading + 3.141593F;
                group(40, (cycle & 1) == 0 ? 4 : 10, 96.0F);
                next += 40;
                phase = 2;
            } else {
                heading = heading + 3.141593F;
                group(40, (cycle & 1) == 0 ? 6 : 8, 134.112F);
                next += 40 + wait;
                phase = 0;
                cycle++;
            }
        }

        boolean sound = false;
        Iterator<Emitter> iterator = emitters.iterator();
        while (iterator.hasNext()) {
            Emitter emitter = iterator.next();
            int age = frame - emitter.born;
            // A new emitter skips its creation frame, emits at ages 1 through count, and is
            // removed at count + 1. That gives 60 bullets per outer emitter and 40 per inner one.
            if (age == 0) continue;
            if (age > emitter.count) {
                iterator.remove();
                continue;
            }
            emitter.orbit = wrap(emitter.orbit + emitter.rate);
            float x = centi((float) (Math.cos(emitter.orbit) * emitter.radius + emitter.cx));
            float y = centi((float) (Math.sin(emitter.orbit) * emitter.radius + emitter.cy));
            x = centi(x);
            // The y value is rounded a second time after the 160 offset, so float error from the
            // shift does not survive.
            y = centi(y + 160.0F);
            emitter.angle += emitter.stride;
            // Ages where count minus age leaves 3 modulo 4 add three extra strides. For count 40
            // these are ages 1, 5, 9 and so on.
            if ((emitter.count - age) % 4 == 3) emitter.angle += emitter.stride * 3.0F;
            emitter.angle = wrap(emitter.angle);
            scene.emit(new Bullet(x, y, emitter.angle, emitter.hue, 161 - age, emitter.acceleration));
            sound = true;
        }
        if (sound) scene.shoot();

        frame++;
    }
}
