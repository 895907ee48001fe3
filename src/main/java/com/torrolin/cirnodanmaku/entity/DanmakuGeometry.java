/*
 * Builds a collision Profile for each DanmakuType, using per-hue width tables for SHARD and BALL
 * and fixed values for the other types. Profile.hitHalf turns the hitbox side from sprite pixels
 * into a world half extent, and validScale guards the scale it uses. segmentIntersects is a
 * separate swept test of a movement segment against an axis-aligned x/z rectangle.
 */
package com.torrolin.cirnodanmaku.entity;

/**
 * Per-type collision profiles: half extents of the sprite and the hitbox side in sprite pixels, converted
 * to world units by the pixel scale. Only the hitbox extent is multiplied by the bullet scale.
 */
public final class DanmakuGeometry {
    public static final double IN_PIXEL = 0.0578;
    /**
     * Sixteen entries, indexed by hue & 15, so every int hue, negative ones included, lands in
     * range.
     */
    private static final int[] SHARD_WIDTH = {10, 10, 11, 10, 12, 10, 12, 10, 11, 10, 11, 10, 10, 11, 10, 11};
    /**
     * Nine entries; profile clamps the masked hue to at most 8.
     */
    private static final int[] BALL_WIDTH = {61, 61, 62, 61, 61, 62, 61, 61, 64};
    public record Profile(double halfW, double halfH, double pixelScale, int hitSidePixels) {
        /**
         * Example: ORB has side 6 and pixel scale 0.028571; at scale 2 the half extent is 6 *
         * 0.028571 * 2 / 2 ≈ 0.171.
         */
        public double hitHalf(double scale) { return hitSidePixels * pixelScale * validScale(scale) / 2.0; }
    }
    private DanmakuGeometry() {}
    /**
     * NaN, infinities, zero and negative scales all become 1.0.
     */
    public static double validScale(double scale) { return Double.isFinite(scale) && scale > 0 ? scale : 1.0; }

    public static Profile profile(DanmakuType type, int hue) {
        return switch (type) {
            case ORB -> new Profile(0.20, 0.20, 0.028571428571428574, 6);
            // Example: hue 0 gives a half width of 10 * 0.5 / 16 / 2 = 0.15625.
            case SHARD -> new Profile(SHARD_WIDTH[hue & 15] * 0.5 / 16.0 / 2.0, 0.25, 1.0 / 32.0, 4);
            case RING -> new Profile(0.24, 0.24, 0.03, 6);
            case PELLET -> new Profile(0.26, 0.13, 0.0325, 4);
            // Example: hue 0 gives a pixel scale of 0.84 / 61 ≈ 0.01377, so hitHalf(1) ≈ 24 *
            // 0.01377 / 2 ≈ 0.165.
            case BALL -> new Profile(0.42, 0.42, 0.84 / BALL_WIDTH[Math.min(hue & 15, 8)], 24);
            case RICE -> new Profile(0.20, 0.1285714285714286, 0.028571428571428574, 4);
            case SPHERE -> new Profile(0.47731612903225806, 0.47731612903225806, IN_PIXEL, 6);
            case ROUND -> new Profile(0.30, 0.16874999999999998, 0.0375, 6);
            // The switch expression has no default, so it must name every DanmakuType constant;
            // adding a constant requires a case here.
            case IN_ROUND, IN_OVAL, EOSD_MEDIUM, EOSD_RING ->
                    new Profile(0.4624, 0.4624, IN_PIXEL, 6);
            case IN_DARK -> new Profile(0.4624, 0.4624, IN_PIXEL, 4);
            case IN_FIRE -> new Profile(0.9248, 0.9248, IN_PIXEL, 5);
            case EOSD_BIG_BALL -> new Profile(0.9248, 0.9248, IN_PIXEL, 10);
            case EOSD_DAGGER -> new Profile(0.9248, 0.9248, IN_PIXEL, 9);
            case IN_BALL, EOSD_BUBBLE -> new Profile(1.8496, 1.8496, IN_PIXEL, 24);
            case IN_RICE, IN_ARROW, EOSD_SHARD, EOSD_RICE, MOF_AMULET -> new Profile(7 * IN_PIXEL,
                    0.4624, IN_PIXEL, 4);
            case IN_SMALL -> new Profile(0.2312, 0.2312, IN_PIXEL, 4);
        };
    }

    /**
     * Clips the parametric segment, with t in [0, 1], against the x and then the z slab, narrowing
     * the enter and leave interval; touching the boundary counts as a hit. An axis with near-zero
     * delta is treated as parallel and only needs its start inside the slab. Example: (0,0) to
     * (2,0) against x 1..3, z -1..1 gives enter 0.5 and leave 1, so the result is true.
     */
    public static boolean segmentIntersects(double x0, double z0, double x1, double z1, double minX,
                                            double minZ, double maxX, double maxZ) {
        double enter = 0, leave = 1, dx = x1 - x0, dz = z1 - z0;
        if (Math.abs(dx) < 1.0e-12) { if (x0 < minX || x0 > maxX) return false; }
        else {
            double a = (minX - x0) / dx, b = (maxX - x0) / dx;
            enter = Math.max(enter, Math.min(a, b)); leave = Math.min(leave, Math.max(a, b));
        }
        if (Math.abs(dz) < 1.0e-12) { if (z0 < minZ || z0 > maxZ) return false; }
        else {
            double a = (minZ - z0) / dz, b = (maxZ - z0) / dz;
            enter = Math.max(enter, Math.min(a, b)); leave = Math.min(leave, Math.max(a, b));
        }
        return enter <= leave;
    }
}
