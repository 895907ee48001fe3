// Stand-in for the game's ClientPlayerEntity (class_746): the local player, driven by its input.
package net.minecraft;

public class class_746 extends class_742 {
    /** input */
    public class_744 field_3913 = new class_744();

    public class_746(class_1937 world, String name) {
        super(world, name);
    }

    /** move: the local player's own movement goes through here to the entity move */
    @Override
    public void method_5784(class_1313 type, class_243 movement) {
        super.method_5784(type, movement);
    }

    /** isSneaking: what the input holds */
    @Override
    public boolean method_5715() {
        return field_3913.field_54155.comp_3164();
    }
}
