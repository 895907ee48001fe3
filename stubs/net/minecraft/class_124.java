// Stand-in for the game's Formatting (class_124): the text styles the mod applies.
package net.minecraft;

/**
 * Only three of the game's many Formatting constants exist here.
 */
public enum class_124 {
    field_1063,
    field_1075,
    field_1080
}
