// Stand-in for the game's ScreenHandler (class_1703): a menu's slots and the stack-moving rules.
package net.minecraft;

public abstract class class_1703 {
    private final class_3917<?> type;
    public final int field_7763;
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** getType */
    public class_3917<?> method_17358() {
        if (type == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return type;
    }

    /** checkSize */
    protected static void method_17359(class_1263 inventory, int expected) {
        if (inventory.method_5439() < expected) {
            throw new IllegalArgumentException("Container size " + inventory.method_5439()
                    + " is smaller than expected " + expected);
        }
    }

    /** addSlot: the slot's id is its index in the slot list. */
    protected class_1735 method_7621(class_1735 slot) {
        // No tracked copy of the stack is kept for syncing, unlike the game.
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** addPlayerSlots: inventory slots 9-35 in three rows, then the hotbar 0-8 58 pixels below the top. */
    protected void method_61624(class_1263 playerInventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(playerInventory, 9 + row * 9 + col, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            method_7621(new class_1735(playerInventory, col, left + col * 18, top + 58));
        }
    }

    /** getSlot */
    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    /** canUse */
    public abstract boolean method_7597(class_1657 player);

    /** quickMove: shift-click on a slot; returns the moved stack's original, EMPTY when nothing moved. */
    public abstract class_1799 method_7601(class_1657 player, int index);

    /** onClosed */
    public void method_7595(class_1657 player) {
    }

    /**
     * insertItem: moves the stack into slots [start, end) (walking backwards when fromLast). First it
     * tops up slots already holding the same item and components, up to each slot's limit; whatever is
     * left goes into the first empty slot that accepts it. The stack shrinks by what moved; true when
     * anything moved.
     */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        int step = fromLast ? -1 : 1;
        int first = fromLast ? end - 1 : start;
        if (stack.method_7946()) {
            for (int i = first; i >= start && i < end && !stack.method_7960(); i += step) {
                class_1735 slot = field_7761.get(i);
                class_1799 held = slot.method_7677();
                if (held.method_7960() || !class_1799.method_31577(stack, held)) continue;
                int room = slot.method_7676(held) - held.method_7947();
                if (room <= 0) continue;
                int amount = Math.min(room, stack.method_7947());
                held.method_7933(amount);
                stack.method_7934(amount);
                slot.method_7668();
                moved = true;
            }
        }
        for (int i = first; i >= start && i < end && !stack.method_7960(); i += step) {
            class_1735 slot = field_7761.get(i);
            if (slot.method_7681() || !slot.method_7680(stack)) continue;
            int amount = Math.min(stack.method_7947(), slot.method_7676(stack));
            slot.method_53512(stack.method_7971(amount));
            moved = true;
            break;
        }
        return moved;
    }
}
