// Stand-in for the game's blaze3d BlendFunction: source/destination factors for colour and alpha.
package com.mojang.blaze3d.pipeline;

/**
 * Factors are strings here; the game's record holds factor enums.
 */
public record BlendFunction(String sourceColor, String destColor, String sourceAlpha, String destAlpha) {
    public static final BlendFunction TRANSLUCENT =
            new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA", "ONE", "ONE_MINUS_SRC_ALPHA");
    public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA =
            new BlendFunction("ONE", "ONE_MINUS_SRC_ALPHA", "ONE", "ONE_MINUS_SRC_ALPHA");
    public static final BlendFunction ADDITIVE = new BlendFunction("ONE", "ONE", "ONE", "ONE");
    public static final BlendFunction LIGHTNING = new BlendFunction("SRC_ALPHA", "ONE", "ONE", "ONE");
}
