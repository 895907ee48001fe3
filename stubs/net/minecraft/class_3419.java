// Stand-in for the game's SoundCategory (class_3419).
package net.minecraft;

public enum class_3419 {
    field_15248
}
