// Stand-in for the game's PlayerInventory (class_1661): 36 main slots (0-8 hotbar), 4 armor, offhand at 40.
package net.minecraft;

public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;
    public static final int HOTBAR_SIZE = 9;
    public static final int OFF_HAND_SLOT = 40;

    public final class_1657 field_7546;
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(MAIN_SIZE, class_1799.field_8037);
    /** Slots 36-39 (armor, feet to head) and 40 (offhand). */
    private final class_2371<class_1799> equipment = class_2371.method_10213(5, class_1799.field_8037);
    private int selectedSlot;
    private int changeCount;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** isValidHotbarIndex */
    public static boolean method_7380(int slot) {
        return slot >= 0 && slot < HOTBAR_SIZE;
    }

    /** getSelectedSlot */
    public int method_67532() {
        return selectedSlot;
    }

    /** setSelectedSlot */
    public void method_61496(int slot) {
        if (!method_7380(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
        this.selectedSlot = slot;
    }

    /** getSelectedStack: the main-hand stack. */
    public class_1799 method_7391() {
        return field_7547.get(selectedSlot);
    }

    public class_1799 getOffHandStack() {
        return method_5438(OFF_HAND_SLOT);
    }

    @Override
    public int method_5439() {
        return MAIN_SIZE + equipment.size();
    }

    @Override
    public boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) {
            if (!method_5438(i).method_7960()) return false;
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot >= 0 && slot < MAIN_SIZE) return field_7547.get(slot);
        if (slot >= MAIN_SIZE && slot < method_5439()) return equipment.get(slot - MAIN_SIZE);
        return class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = stack.method_7971(amount);
        method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) return class_1799.field_8037;
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < MAIN_SIZE) field_7547.set(slot, stack);
        else if (slot >= MAIN_SIZE && slot < method_5439()) equipment.set(slot - MAIN_SIZE, stack);
        else return;
        method_5431();
    }

    @Override
    public void method_5431() {
        changeCount++;
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return !field_7546.method_31481() && player.method_73189().method_1025(field_7546.method_73189()) <= 64.0;
    }

    @Override
    public void method_5448() {
        field_7547.clear();
        equipment.clear();
        method_5431();
    }
}
