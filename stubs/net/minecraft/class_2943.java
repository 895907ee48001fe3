// Stand-in for the game's TrackedDataHandlerRegistry (class_2943): the value types the mod tracks.
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * None of these handlers gets the numeric network id that the game's registry assigns to each
 * handler.
 */
public final class class_2943 {
    public static final class_2941<Byte> field_13319 = new class_2941<>("byte", v -> v);
    public static final class_2941<Integer> field_13327 = new class_2941<>("int", v -> v);
    public static final class_2941<Long> field_39965 = new class_2941<>("long", v -> v);
    public static final class_2941<Float> field_13320 = new class_2941<>("float", v -> v);
    public static final class_2941<Boolean> field_13323 = new class_2941<>("boolean", v -> v);
    public static final class_2941<class_2338> field_13324 = new class_2941<>("block_pos", v -> v);
    public static final class_2941<Vector3fc> field_42237 = new class_2941<>("vector3f", v -> new Vector3f(v));

    private class_2943() {
    }
}
