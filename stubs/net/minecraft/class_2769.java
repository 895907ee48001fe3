// Stand-in for the game's Property (class_2769): a named block-state property with a fixed value list.
package net.minecraft;

import java.util.List;

/**
 * No equals here, so properties match by identity; the game's compare name and type.
 */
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

    @Override
    public String toString() {
        return name;
    }
}
