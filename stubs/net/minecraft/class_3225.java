// Stand-in for the game's ServerPlayerInteractionManager (class_3225): a player's use of items and blocks.
package net.minecraft;

public class class_3225 {
    protected final class_3222 field_14008;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    /** interactItem: uses the held stack in the air; creative players keep their count. */
    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        if (stack.method_7960()) return class_1269.field_5811;
        int count = stack.method_7947();
        class_1269 result = stack.method_7909().method_7836(world, player, hand);
        if (player.method_31549().field_7477) stack.method_7939(count);
        return result;
    }

    /**
     * interactBlock: the block's item hook first, then its plain use (main hand only), then the
     * stack's useOnBlock. Sneaking with something in hand skips the block hooks.
     */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand,
                                   class_3965 hit) {
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        boolean holding = !player.method_5998(class_1268.field_5808).method_7960()
                || !player.method_5998(class_1268.field_5810).method_7960();
        if (!(player.method_5715() && holding)) {
            class_1269 withItem = state.method_26204().method_55765(player.method_5998(hand), state, world, pos,
                    player, hand, hit);
            if (withItem.method_23665()) return withItem;
            if (withItem == class_1269.field_52423 && hand == class_1268.field_5808) {
                class_1269 plain = state.method_26204().method_55766(state, world, pos, player, hit);
                if (plain.method_23665()) return plain;
            }
        }
        // No item cooldown check; the game skips useOnBlock while the item cools down.
        if (stack.method_7960()) return class_1269.field_5811;
        int count = stack.method_7947();
        class_1269 result = stack.method_7909().method_7884(new class_1838(player, hand, hit));
        if (player.method_31549().field_7477) stack.method_7939(count);
        return result;
    }
}
