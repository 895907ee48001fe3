// Stand-in for the game's Input (class_744): held movement keys and the movement vector.
package net.minecraft;

public class class_744 {
    /** keys held this tick */
    public class_10185 field_54155 = class_10185.NONE;
    /** movement vector: x = strafe (left positive), y = forward */
    protected class_241 field_55868 = class_241.field_1340;

    /** tick: reads this tick's input (nothing here; the keyboard input reads the keys) */
    public void method_3129() {
    }

    /** getMovementInput */
    public class_241 method_3128() {
        return field_55868;
    }
}
