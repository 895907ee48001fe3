// Stand-in for the game's MovementType (class_1313).
package net.minecraft;

/**
 * Three types only; the game defines more.
 */
public enum class_1313 {
    field_6308,
    field_6305,
    field_6306
}
