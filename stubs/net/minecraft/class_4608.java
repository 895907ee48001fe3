// Stand-in for the game's OverlayTexture (class_4608): packed overlay coordinates.
package net.minecraft;

public final class class_4608 {
    /** The "no overlay" coordinate: u 0 (no white flash), v 10 (not hurt). */
    public static final int field_21444 = method_23625(0, 10);

    private class_4608() {}

    /** packUv */
    public static int method_23625(int u, int v) {
        return u | v << 16;
    }
}
