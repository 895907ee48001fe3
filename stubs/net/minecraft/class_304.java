// Stand-in for the game's KeyBinding (class_304, +class_11900 category): queued presses and held state.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_304 {
    private final String translationKey;
    private final int keyCode;
    private int timesPressed;
    private boolean held;

    /**
     * The category is ignored and the binding registers nowhere, unlike the game's constructor.
     */
    public class_304(String translationKey, int keyCode, class_11900 category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
    }

    /** wasPressed: takes one queued press, if any */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed: whether the key is held down */
    public boolean method_1434() {
        return held;
    }

    /** A tap: the key goes down and up once, queueing one press. */
    public void press() {
        timesPressed++;
    }

    /** Key down (queues a press when it was up, as the game does) or key up. */
    public void setHeld(boolean down) {
        if (down && !held) timesPressed++;
        held = down;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** GLFW key code */
    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public String toString() {
        return "KeyBinding[" + translationKey + " " + keyCode + "]";
    }

    /** A key-binding category, known by its id. */
    public static final class class_11900 {
        private static final List<class_11900> CATEGORIES = new ArrayList<>();
        public static final class_11900 MOVEMENT = method_74698(class_2960.method_60655("minecraft", "movement"));

        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        /** register: a new category; an id may be registered once */
        public static class_11900 method_74698(class_2960 id) {
            for (class_11900 c : CATEGORIES) {
                if (c.id.equals(id)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            }
            class_11900 c = new class_11900(id);
            CATEGORIES.add(c);
            return c;
        }

        public static List<class_11900> all() {
            return Collections.unmodifiableList(CATEGORIES);
        }

        public class_2960 id() {
            return id;
        }

        @Override
        public String toString() {
            return "Category[" + id + "]";
        }
    }
}
