// Stand-in for the game's Inventories (class_1262): list helpers and saving a stack list to a view.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_1262 {
    private class_1262() {
    }

    /** splitStack: takes up to amount from the slot; EMPTY for a bad slot, empty stack or amount. */
    public static class_1799 method_5430(List<class_1799> stacks, int slot, int amount) {
        if (slot < 0 || slot >= stacks.size() || stacks.get(slot).method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        return stacks.get(slot).method_7971(amount);
    }

    /** removeStack: empties the slot and returns what it held. */
    public static class_1799 method_5428(List<class_1799> stacks, int slot) {
        if (slot < 0 || slot >= stacks.size()) return class_1799.field_8037;
        return stacks.set(slot, class_1799.field_8037);
    }

    /** writeData: the non-empty stacks as an "Items" list of {Slot, id, count, components}. */
    public static void method_5426(class_11372 view, class_2371<class_1799> stacks) {
        view.put("Items", new ArrayList<>());
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            if (stack.method_7960()) continue;
            class_11372 entry = view.addToList("Items");
            entry.method_71462("Slot", (byte) i);
            entry.method_71469("id", String.valueOf(class_7923.field_41178.getId(stack.method_7909())));
            entry.method_71465("count", stack.method_7947());
            if (!stack.getComponents().isEmpty()) entry.put("components", new HashMap<>(stack.getComponents()));
        }
    }

    /** readData: fills the slots named in the "Items" list; unknown items and bad slots are skipped. */
    @SuppressWarnings("unchecked")
    public static void method_5429(class_11368 view, class_2371<class_1799> stacks) {
        for (class_11368 entry : view.childList("Items")) {
            int slot = entry.method_71421("Slot", (byte) 0) & 255;
            String[] id = entry.method_71428("id", "minecraft:air").split(":", 2);
            class_1792 item = id.length < 2 ? null : class_7923.field_41178.get(class_2960.method_60655(id[0], id[1]));
            if (slot >= stacks.size() || item == null) continue;
            class_1799 stack = new class_1799(item, entry.method_71424("count", 1));
            if (entry.get("components").orElse(null) instanceof Map<?, ?> components) {
                for (Map.Entry<?, ?> c : components.entrySet()) {
                    stack.method_57379((class_9331<Object>) c.getKey(), c.getValue());
                }
            }
            stacks.set(slot, stack);
        }
    }
}
