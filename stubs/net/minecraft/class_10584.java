// Stand-in for the game's position interpolator (class_10584): eases a tracked entity toward the server's position.
package net.minecraft;

public class class_10584 {
    public class_10584(class_1297 entity, int duration) {
    }

    /** tick: one step toward the last tracked position; this stand-in tracks no entities to a client, so none is set. */
    public void method_66271() {
    }
}
