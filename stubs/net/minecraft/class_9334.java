// Stand-in for the game's DataComponentTypes (class_9334): the component types the mod reads and writes.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");

    private class_9334() {
    }
}
