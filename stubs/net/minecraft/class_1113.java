// Stand-in for the game's SoundInstance (class_1113, +class_1114 attenuation): a sound about to play.
package net.minecraft;

public interface class_1113 {
    /** getSoundSet: looks the sound's id up in the sound manager */
    class_1146 method_4783(class_1144 soundManager);

    /** How volume falls off with distance. */
    enum class_1114 {
        /** no attenuation: same volume at any distance */
        field_5478,
        /** linear falloff */
        field_5476
    }
}
