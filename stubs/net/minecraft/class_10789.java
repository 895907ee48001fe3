// Stand-in for the game's shader uniform kind (class_10789), named from its callers.
package net.minecraft;

/**
 * This stub has only the buffer kind; the game also has texel buffers.
 */
public enum class_10789 {
    /** A uniform block backed by a buffer (DynamicTransforms, Projection, Fog). */
    field_60031
}
