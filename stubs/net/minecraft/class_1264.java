// Stand-in for the game's ItemScatterer (class_1264): drops stacks into the world (recorded on the world).
package net.minecraft;

public final class class_1264 {
    private class_1264() {
    }

    /** spawn(world, pos, inventory): drops every stack; the inventory's stacks are left empty. */
    public static void method_5451(class_1937 world, class_2338 pos, class_1263 inventory) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), inventory.method_5438(i));
        }
    }

    /** spawn(world, x, y, z, stack): the whole stack leaves its holder and lands in the world's drops. */
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) {
        if (stack.method_7960()) return;
        // The game instead spawns item entities in random-size pieces.
        world.droppedStacks.add(stack.method_7971(stack.method_7947()));
    }
}
