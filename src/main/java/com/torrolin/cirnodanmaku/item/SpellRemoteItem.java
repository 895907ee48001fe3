/*
 * Links a remote item to one enemy emitter position and fires that emitter when the item is used.
 * bind saves the emitter's position as a packed long and the level's dimension id in the stack's
 * data under EnemyEmitterPos and EnemyEmitterDimension, then shows the coordinates to the player.
 * method_7836 reads those entries back and calls trigger only after four checks pass: a position
 * is stored, the dimension matches, the position is loaded, and an EnemyEmitterBlockEntity is
 * there. Every failed check sends its own message through message, and the tooltip shows a hint
 * plus the bound coordinates when they exist.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.block.EnemyEmitterBlockEntity;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class SpellRemoteItem extends class_1792 {
    public SpellRemoteItem(class_1792.class_1793 properties) {
        super(properties);
    }

    /**
     * The same two keys are written every time, so binding again replaces the earlier target
     * instead of adding a second one.
     */
    public static void bind(class_1799 stack, class_1937 level, class_2338 pos, class_1657 player) {
        class_9279.method_57452(class_9334.field_49628, stack, data -> {
            data.method_10544("EnemyEmitterPos", pos.method_10063());
            data.method_10582("EnemyEmitterDimension", level.method_27983().method_29177().toString());
        });
        player.method_7353(
                class_2561.method_43469(
                        "message.cirnodanmaku.remote_bound",
                        pos.method_10263(),
                        pos.method_10264(),
                        pos.method_10260()
                ),
                true
        );
    }

    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // When method_8608 reports true, this returns at once without reading the stack or
        // triggering anything.
        if (level.method_8608()) return class_1269.field_5812;
        class_9279 data = player.method_5998(hand).method_58695(class_9334.field_49628, class_9279.field_49302);
        class_2487 tag = data.method_57461();
        // The remote counts as unbound only when the position entry is missing; the dimension
        // entry is checked separately below.
        Optional<Long> stored = tag.method_10537("EnemyEmitterPos");
        if (stored.isEmpty()) return message(player, "remote_unbound");
        // Dimensions are compared as id strings. A stored dimension that does not match the
        // current level stops the use here, even if a position is stored.
        if (!level.method_27983().method_29177().toString()
                .equals(tag.method_10558("EnemyEmitterDimension").orElse("")))
            return message(player, "remote_wrong_dimension");
        class_2338 target = class_2338.method_10092(stored.get());
        // The loaded check runs before the block entity lookup, so an unloaded target reports
        // remote_unloaded rather than remote_missing.
        if (!level.method_22340(target)) return message(player, "remote_unloaded");
        // If the block at the stored spot was replaced by something other than an emitter, the
        // remote keeps its binding and reports remote_missing.
        if (level.method_8321(target) instanceof EnemyEmitterBlockEntity emitter) {
            emitter.trigger(player);
            return class_1269.field_5812;
        }
        return message(player, "remote_missing");
    }

    /**
     * Every outcome returns field_5812, including failures, so the result does not show whether
     * the emitter fired.
     */
    private class_1269 message(class_1657 player, String key) {
        player.method_7353(class_2561.method_43471("message.cirnodanmaku." + key), true);
        return class_1269.field_5812;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context,
                             class_10712 display, Consumer<class_2561> tooltip, class_1836 flag) {
        tooltip.accept(class_2561.method_43471("item.cirnodanmaku.spell_remote.hint")
                .method_27692(class_124.field_1075));
        // Reads the same data entry as method_7836, with the same empty default, so an unbound
        // stack shows only the hint line.
        class_2487 tag = stack.method_58695(class_9334.field_49628, class_9279.field_49302)
                .method_57461();
        tag.method_10537("EnemyEmitterPos").ifPresent(value -> {
            class_2338 pos = class_2338.method_10092(value);
            tooltip.accept(class_2561.method_43469(
                    "message.cirnodanmaku.remote_bound", pos.method_10263(), pos.method_10264(), pos.method_10260()
            ).method_27692(class_124.field_1080));
        });
    }
}
