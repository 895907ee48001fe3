// Stand-in for the game's MutableText (class_5250): literal or translatable content plus styling.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_124> formatting = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args.clone());
    }

    /** formatted: keeps the style; it does not change getString(). */
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    public List<class_124> formatting() {
        return List.copyOf(formatting);
    }

    /** The translation key, or null for literal text. */
    public String key() {
        return key;
    }

    public Object[] args() {
        return args.clone();
    }

    @Override
    public String getString() {
        return key == null ? literal : class_2561.Lang.resolve(key, args);
    }

    @Override
    public String toString() {
        return getString();
    }
}
