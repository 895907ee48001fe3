package com.torrolin.cirnodanmaku.entity;

/** Hit spans and bounding extents of the fire-rat laser. */
public final class FireRatLaserHitbox {
    /** Half width of the beam in blocks. */
    public static final double HALF_WIDTH = 0.1445;

    private FireRatLaserHitbox() {}

    /** The hittable stretch of the beam, in blocks along its direction. */
    public record Span(double min, double max) {
        public double length() { return max - min; }

        /**
         * Whether a box centred at `center` along the beam and `lateral`
         * across it, with the given half extents, touches the span.
         */
        public boolean overlaps(
            double center,
            double lateral,
            double alongHalf,
            double lateralHalf
        ) {
            // Each end is inclusive, so a box that only touches the span still counts as a hit.
            return center + alongHalf >= min
                && center - alongHalf <= max
                && Math.abs(lateral) <= HALF_WIDTH + lateralHalf;
        }

        /**
         * Returns the union of both spans; any gap between them is filled as well.
         */
        public Span sweep(Span previous) {
            return new Span(Math.min(min, previous.min), Math.max(max, previous.max));
        }
    }

    /**
     * Converts the tail and head pixel offsets to a hit span, trimming 15%
     * of the length off each end once the tail has left the origin.
     */
    public static Span fromOffsets(double start, double end) {
        // No trim while the tail is still at the origin. For example, start 10 and end 90 trim 12
        // pixels from each end, leaving 22 to 78 pixels.
        final var trim = start > 0.0 ? (end - start) * 0.15 : 0.0;
        return new Span(
            (start + trim) * FireRatPattern.PX,
            (end - trim) * FireRatPattern.PX);
    }

    /** Bounding half-extent along x for a half-length and trail direction. */
    public static double boundHalfX(double halfLength, double dx, double dz) {
        // The box is axis-aligned and covers a beam of the given half-length, plus the beam's
        // half-width across it.
        return Math.abs(dx) * halfLength + Math.abs(dz) * HALF_WIDTH;
    }

    public static double boundHalfZ(double halfLength, double dx, double dz) {
        return Math.abs(dz) * halfLength + Math.abs(dx) * HALF_WIDTH;
    }
}
