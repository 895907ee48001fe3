// Stand-in for the game's SimpleOption (class_7172): one named option value.
package net.minecraft;

public class class_7172<T> {
    private final String key;
    private T value;

    public class_7172(String key, T value) {
        this.key = key;
        this.value = value;
    }

    /** getValue */
    public T method_41753() {
        return value;
    }

    public String key() {
        return key;
    }
}
