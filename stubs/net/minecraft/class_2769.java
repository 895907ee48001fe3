// Stand-in for the game's Property (class_2769): a named block-state property with a fixed value list.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /** getName */
    public String method_11899() {
        return name;
    }

    /** getType */
    public Class<T> method_11902() {
        return type;
    }

    /** getValues */
    public abstract List<T> method_11898();

    /** name(value) */
    public abstract String method_11901(T value);

    /** parse */
    public Optional<T> method_11900(String text) {
        for (T value : method_11898()) {
            if (method_11901(value).equals(text)) return Optional.of(value);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
