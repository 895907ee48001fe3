// Stand-in for the game's ItemGroup (class_1761): a creative tab with a name, an icon and its entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entries;
    private List<class_1799> displayStacks = List.of();

    private class_1761(class_7913 builder) {
        this.displayName = builder.displayName;
        this.icon = builder.icon;
        this.entries = builder.entries;
    }

    /** getDisplayName */
    public class_2561 method_7737() {
        return displayName;
    }

    /** getIcon */
    public class_1799 method_7747() {
        return icon.get();
    }

    /** updateEntries: runs the entry collector into a fresh list */
    public void method_47306(class_8128 context) {
        List<class_1799> stacks = new ArrayList<>();
        // Duplicate or multi-item stacks are accepted here; the game throws on both.
        entries.accept(context, stacks::add);
        displayStacks = List.copyOf(stacks);
    }

    /** getDisplayStacks: the stacks from the last update */
    public List<class_1799> method_47313() {
        return displayStacks;
    }

    /** create */
    public static class_7913 method_47307(class_7915 row, int column) {
        return new class_7913(row, column);
    }

    // Stand-in for ItemGroup.Row (class_7915).
    public enum class_7915 {
        field_41049,
        field_41050
    }

    // Stand-in for ItemGroup.EntryCollector (class_7914).
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    // Stand-in for ItemGroup.Entries (class_7704).
    public interface class_7704 {
        /** add(stack) */
        void method_45420(class_1799 stack);

        /** add(item) */
        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item));
        }
    }

    // Stand-in for ItemGroup.DisplayContext (class_8128).
    public record class_8128(class_7699 enabledFeatures, boolean hasPermissions) {
    }

    // Stand-in for ItemGroup.Builder (class_7913).
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43470("");
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entries = (context, output) -> {};

        /**
         * Row and column are ignored; the game keeps them.
         */
        public class_7913(class_7915 row, int column) {
        }

        public class_7913 method_47321(class_2561 name) {
            this.displayName = name;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(class_7914 entries) {
            this.entries = entries;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(this);
        }
    }
}
