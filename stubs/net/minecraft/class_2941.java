// Stand-in for the game's TrackedDataHandler (class_2941): a value type the data tracker can hold.
package net.minecraft;

import java.util.function.UnaryOperator;

public final class class_2941<T> {
    private final String name;

    public class_2941(String name, UnaryOperator<T> copier) {
        // The copier is dropped, so values are never copied.
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
