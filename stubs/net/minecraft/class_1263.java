// Stand-in for the game's Inventory (class_1263): numbered stack slots and the defaults the game gives them.
package net.minecraft;

public interface class_1263 {
    /** size */
    int method_5439();

    /** isEmpty */
    boolean method_5442();

    /** getStack */
    class_1799 method_5438(int slot);

    /** removeStack(slot, amount) */
    class_1799 method_5434(int slot, int amount);

    /** removeStack(slot) */
    class_1799 method_5441(int slot);

    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** markDirty */
    void method_5431();

    /** canPlayerUse */
    boolean method_5443(class_1657 player);

    /** clear */
    void method_5448();

    /** getMaxCountPerStack */
    default int method_5444() {
        return 99;
    }

    /** getMaxCount(stack): the smaller of the slot limit and the stack's own limit. */
    default int method_54454(class_1799 stack) {
        return Math.min(method_5444(), stack.method_7914());
    }

    /** isValid */
    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }

    /** onOpen */
    default void method_5435(class_1657 player) {
    }

    /** onClose */
    default void method_5432(class_1657 player) {
    }

    /** count(item): how many of that item the inventory holds. */
    default int method_18861(class_1792 item) {
        int total = 0;
        for (int i = 0; i < method_5439(); i++) {
            class_1799 stack = method_5438(i);
            if (stack.method_7909() == item) total += stack.method_7947();
        }
        return total;
    }

    /** canPlayerUse(blockEntity, player): the default 4 extra blocks of reach. */
    static boolean method_49105(class_2586 blockEntity, class_1657 player) {
        return method_49106(blockEntity, player, 4.0F);
    }

    /**
     * canPlayerUse(blockEntity, player, range): the entity must still be the one at its position and the
     * player's eyes within block reach (4.5) plus range of the block's cube.
     */
    static boolean method_49106(class_2586 blockEntity, class_1657 player, float range) {
        class_1937 world = blockEntity.method_10997();
        class_2338 pos = blockEntity.method_11016();
        if (world == null || world.method_8321(pos) != blockEntity) return false;
        class_243 eye = player.method_33571();
        double dx = Math.max(Math.max(pos.method_10263() - eye.field_1352, eye.field_1352 - (pos.method_10263() + 1)), 0.0);
        double dy = Math.max(Math.max(pos.method_10264() - eye.field_1351, eye.field_1351 - (pos.method_10264() + 1)), 0.0);
        double dz = Math.max(Math.max(pos.method_10260() - eye.field_1350, eye.field_1350 - (pos.method_10260() + 1)), 0.0);
        // Fixed 4.5 here; the game uses the player's block interaction range attribute, which can
        // differ.
        double reach = 4.5 + range;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }
}
