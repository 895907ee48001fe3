// Stand-in for the game's SoundEvent (class_3414): a sound id with an optional fixed hearing range.
package net.minecraft;

import java.util.Optional;

public final class class_3414 {
    private final class_2960 id;
    private final Optional<Float> fixedRange;

    private class_3414(class_2960 id, Optional<Float> fixedRange) {
        this.id = id;
        this.fixedRange = fixedRange;
    }

    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id, Optional.empty());
    }

    public class_2960 id() {
        return id;
    }

    /** Hearing range: the fixed range, else 16 blocks scaled up by volumes above 1. */
    public float method_43044(float volume) {
        return fixedRange.orElseGet(() -> volume > 1.0F ? 16.0F * volume : 16.0F);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + id + "]";
    }
}
