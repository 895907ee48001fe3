// Stand-in for the game's NbtComponent (class_9279): immutable custom data stored on an item stack.
package net.minecraft;

import java.util.function.Consumer;

public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    /** set: edits a copy of the stack's custom data and stores it back (removed when left empty). */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, Consumer<class_2487> editor) {
        class_2487 nbt = stack.method_58695(type, field_49302).method_57461();
        editor.accept(nbt);
        if (nbt.method_33133()) {
            stack.method_57381(type);
        } else {
            stack.method_57379(type, method_57456(nbt));
        }
    }

    /** copyNbt: a copy the caller may change freely. */
    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && nbt.equals(other.nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return "NbtComponent" + nbt;
    }
}
