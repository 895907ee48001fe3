/*
 * Holds Hourai timing and motion helpers in native frames. The static predicates take a frame
 * number and say whether an event fires there: rounds on every fourth frame of the first 120 of
 * each 160, ovals every 30, rings every 40 from RINGS_START, arrow batches every 90 from
 * ARROWS_START, and arrows on even phases below 60 within each batch. nearest picks the closest
 * eligible target. Familiar and Motion hold mutable state and expect their advance methods to be
 * called as frames pass.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.UUID;

/** Hourai timetables and motion in native frames. */
public final class HouraiPattern {
    /** Blocks per native pixel. */
    public static final double PX = 0.0578;
    /** Native frames advanced per game tick. */
    public static final int FRAMES_PER_TICK = 3;
    public static final int ORIGINAL_DURATION = 5400;
    /** Spell length in native frames. */
    public static final int DURATION = 3600;
    public static final int OPENING = 142;
    /**
     * RINGS_START is 932 and ARROWS_START is 1832.
     */
    public static final int RINGS_START = OPENING + 790;
    public static final int ARROWS_START = RINGS_START + 900;

    private HouraiPattern() {}

    /** A candidate target; only eligible ones may be picked. */
    public record Target(UUID id, double x, double y, double z, boolean eligible) {}

    /**
     * Compares squared distances; skips ineligible candidates and self by id; on a tie the earlier
     * candidate wins, and with no match the result is null.
     */
    public static Target nearest(Target self, Iterable<Target> candidates) {
        Target best = null;
        var bestDistance = Double.POSITIVE_INFINITY;
        for (var candidate : candidates) {
            if (!candidate.eligible() || candidate.id().equals(self.id())) continue;
            final var dx = candidate.x() - self.x();
            final var dy = candidate.y() - self.y();
            final var dz = candidate.z() - self.z();
            final var distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Example: frame 124 gives 124 % 160 = 124, which is not below 120, so no round; frame 160
     * gives phase 0, so one fires.
     */
    public static boolean roundAt(int frame) {
        return frame >= 0 && frame % 160 < 120 && frame % 4 == 0;
    }

    public static boolean ovalAt(int frame) {
        return frame >= 0 && frame % 30 == 0;
    }

    public static boolean ringAt(int frame) {
        return frame >= RINGS_START && (frame - RINGS_START) % 40 == 0;
    }

    public static boolean arrowBatchAt(int frame) {
        return frame >= ARROWS_START && (frame - ARROWS_START) % 90 == 0;
    }

    /**
     * Example: frame ARROWS_START + 58 fires, + 59 does not, and + 60 through + 89 fire nothing.
     */
    public static boolean arrowAt(int frame) {
        if (frame < ARROWS_START) return false;
        final int phase = (frame - ARROWS_START) % 90;
        return phase < 60 && phase % 2 == 0;
    }

    /**
     * A familiar that swings between mirrored positions every 280 frames,
     * widening its margin by 8 each cycle.
     */
    public static final class Familiar {
        public double x;
        public double y;
        private double targetX;
        private double targetY;
        private double margin;
        private double fromX;
        private double fromY;
        private double toX;
        private double toY;
        private int duration;
        private int elapsed;

        /**
         * Both targets start at the familiar's own position, and margin starts at 0.
         */
        public Familiar(double x, double y) {
            this.targetX = this.x = x;
            this.targetY = this.y = y;
        }

        /**
         * Expects consecutive frames. Phase 0 starts a 180-frame vertical move, which phase 170
         * replaces with a 120-frame move toward the already flipped targetX, so the first move
         * covers only 170/180 of its way and the second only 110/120 before the next phase 0.
         */
        public void advance(int frame) {
            final int phase = frame % 280;
            if (phase == 0) {
                // Flips between the margin and 448 - margin. Example: targetY 100 is below 224, so
                // it goes to 448 - 0 = 448 in the first cycle.
                targetY = targetY >= 448.0 / 2 ? margin : 448 - margin;
                moveTo(targetX, targetY, 180);
                targetX = targetX >= 384.0 / 2 ? margin : 384 - margin;
                margin += 8;
            } else if (phase == 170) {
                moveTo(targetX, targetY, 120);
            }
            if (elapsed < duration) {
                // The pre-increment makes the first frame move 1/duration of the way and the last
                // frame land exactly on the target.
                final var fraction = ++elapsed / (double) duration;
                x = fromX + (toX - fromX) * fraction;
                y = fromY + (toY - fromY) * fraction;
            }
        }

        /**
         * Every move starts from the current position, so a replaced move continues without a
         * jump.
         */
        private void moveTo(double newX, double newY, int newDuration) {
            fromX = x;
            fromY = y;
            toX = newX;
            toY = newY;
            duration = newDuration;
            elapsed = 0;
        }
    }

    /** Waits, then accelerates for a number of frames, then keeps its speed. */
    public static final class Motion {
        public int waitFrames;
        public int accelerationFrames;
        public double speed;
        public double acceleration;

        public Motion(int waitFrames, int accelerationFrames, double speed, double acceleration) {
            this.waitFrames = waitFrames;
            this.accelerationFrames = accelerationFrames;
            this.speed = speed;
            this.acceleration = acceleration;
        }

        /** Advances by the given frames and returns the distance covered. */
        public double advance(int frames) {
            double distance = 0;
            for (int i = 0; i < frames; i++) {
                if (waitFrames > 0) {
                    waitFrames--;
                    continue;
                }
                if (accelerationFrames > 0) {
                    speed += acceleration;
                    accelerationFrames--;
                }
                distance += speed;
            }
            return distance;
        }
    }
}
