// Stand-in for the game's AbstractClientPlayerEntity (class_742): a player as the client holds it.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    protected class_742(class_1937 world, String name) {
        super(world, name);
    }
}
