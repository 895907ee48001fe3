// Stand-in for the game's TrackedDataHandler (class_2941): a value type the data tracker can hold.
package net.minecraft;

import java.util.function.UnaryOperator;

public final class class_2941<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    public class_2941(String name, UnaryOperator<T> copier) {
        this.name = name;
        this.copier = copier;
    }

    /** copy: an independent copy of a (possibly mutable) value. */
    public T method_12714(T value) {
        return copier.apply(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
