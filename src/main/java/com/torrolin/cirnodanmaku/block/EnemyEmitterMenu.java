/*
 * Builds the container menu for the emitter. It has one card slot at index 0 that accepts only
 * spell cards and holds one, followed by the player's main inventory and hotbar. Shift-clicking
 * moves cards into the card slot and sends other items between inventory and hotbar.
 */
package com.torrolin.cirnodanmaku.block;

import com.torrolin.cirnodanmaku.item.SpellCardItem;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

public final class EnemyEmitterMenu extends class_1703 {

    private final class_1263 container;

    /**
     * Used on the client, where a plain one-slot container stands in until the server syncs the
     * contents.
     */
    public EnemyEmitterMenu(int id, class_1661 inventory) {
        this(id, inventory, new class_1277(1));
    }

    public EnemyEmitterMenu(int id, class_1661 inventory, class_1263 container) {
        super(ModBlocks.ENEMY_EMITTER_MENU, id);
        // Checks that the container has at least one slot.
        method_17359(container, 1);
        this.container = container;
        method_7621(new class_1735(container, 0, 80, 34) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return stack.method_7909() instanceof SpellCardItem;
            }

            @Override
            public int method_7675() {
                return 1;
            }
        });
        method_61624(inventory, 8, 84);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return container.method_5443(player);
    }

    /**
     * Slot layout from the ranges below: 0 is the card, 1 to 27 the main inventory, 28 to 36 the
     * hotbar. The card moves to the player's slots searching from the end; other cards go to slot
     * 0; other items swap between main and hotbar.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        if (index == 0) {
            if (!method_7616(stack, 1, field_7761.size(), true)) return class_1799.field_8037;
        } else if (stack.method_7909() instanceof SpellCardItem) {
            if (!method_7616(stack, 0, 1, false)) return class_1799.field_8037;
        } else if (index < 28) {
            if (!method_7616(stack, 28, 37, false)) return class_1799.field_8037;
        } else if (!method_7616(stack, 1, 28, false)) {
            return class_1799.field_8037;
        }
        // An emptied source slot is set to empty; otherwise it is only marked changed.
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
        else slot.method_7668();
        slot.method_7667(player, stack);
        return original;
    }
}
