// Stand-in for the game's PlayerInput (class_10185): the movement keys held this tick.
package net.minecraft;

/** forward, backward, left, right, jump, sneak, sprint */
public record class_10185(boolean comp_3159, boolean comp_3160, boolean comp_3161, boolean comp_3162,
        boolean comp_3163, boolean comp_3164, boolean comp_3165) {
    /** nothing held */
    public static final class_10185 NONE = new class_10185(false, false, false, false, false, false, false);
}
