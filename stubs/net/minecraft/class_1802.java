// Stand-in for the game's Items (class_1802): only AIR, the item of the empty stack.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792(new class_1792.class_1793()
            .method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60656("air"))));

    private class_1802() {
    }
}
