/*
 * Builds sort keys and a decoration flag for FDF bodies: layer and v[17] pick a band of 16777216
 * (2^24) keys, and id orders bodies within that band.
 */
package com.torrolin.cirnodanmaku.entity;

/** Draw ordering and decoration checks for FDF bodies. */
public final class FdfPresentation {
    private FdfPresentation() {
    }

    public static int drawOrder(FdfPattern.Body body) {
        return 1 + (body.layer * 2 + (body.v[17] > 0 ? 1 : 0)) * 16777216 + body.id;
    }

    public static boolean bossDecoration(FdfPattern.Body body) {
        if (body.layer != 2) return false;
        return switch (body.parent) {
            case 0, 19, 38, 39, 40, 41 -> true;
            default -> false;
        };
    }
}
