/*
 * Holds one spell card and casts its spell when a player triggers the block. Each cast gets a
 * token taken from a counter. castPending together with that counter lets the running spell ask
 * whether it is still current. Any change to the slot, a reload, or the block being removed or
 * broken calls cancelCasting(), which bumps the counter so older tokens stop matching.
 */
package com.torrolin.cirnodanmaku.block;

import com.torrolin.cirnodanmaku.item.SpellCardItem;
import com.torrolin.cirnodanmaku.item.SpellSource;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1264;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3908;

public final class EnemyEmitterBlockEntity extends class_2586 implements class_1263, class_3908 {

    private final class_2371<class_1799> items = class_2371.method_10213(1, class_1799.field_8037);
    /**
     * Goes up by one on every trigger and every cancel, so a token matches only the cast that
     * issued it.
     */
    private long generation;
    private boolean castPending;

    public EnemyEmitterBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.ENEMY_EMITTER_ENTITY, pos, state);
    }

    /**
     * Example: trigger sets generation to 1 and hands out token 1. Taking the card out cancels and
     * sets generation to 2, so isCasting(1) is false from then on.
     */
    public boolean isCasting(long token) {
        return castPending && generation == token;
    }

    public boolean isCasting() {
        return castPending;
    }

    /**
     * A stale token is ignored, so a cancelled cast that finishes late cannot clear the busy flag
     * of a newer cast.
     */
    public void finishCasting(long token) {
        if (generation == token) castPending = false;
    }

    public void cancelCasting() {
        castPending = false;
        generation++;
    }

    public boolean trigger(class_1657 player) {
        // Only the server copy casts; on the client this always returns false.
        if (field_11863 == null || field_11863.method_8608()) return false;
        if (castPending) {
            player.method_7353(class_2561.method_43471("message.cirnodanmaku.emitter_busy"), true);
            return false;
        }
        if (!(items.getFirst().method_7909() instanceof SpellCardItem card)) {
            player.method_7353(class_2561.method_43471("message.cirnodanmaku.emitter_empty"), true);
            return false;
        }
        // The flag and the new token are set before the spell runs, so the source sees a current
        // token from the start.
        castPending = true;
        final long token = ++generation;
        SpellSource source = SpellSource.block(this, token);
        try {
            card.spell().cast(field_11863, source);
            card.playDeclaration(field_11863, source.getEyePosition());
        } catch (RuntimeException e) {
            cancelCasting();
            throw e;
        }
        player.method_7353(
                class_2561.method_43469("spell.cirnodanmaku.declare", method_5438(0).method_7964()), false);
        return true;
    }

    @Override
    public int method_5439() {
        return 1;
    }

    @Override
    public int method_5444() {
        return 1;
    }

    @Override
    public boolean method_5442() {
        return items.getFirst().method_7960();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot == 0 ? items.getFirst() : class_1799.field_8037;
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        return slot == 0 && stack.method_7909() instanceof SpellCardItem;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Ignores other slots and stacks that are not spell cards; an empty stack is accepted and
        // clears the slot.
        if (slot != 0 || (!stack.method_7960() && !method_5437(slot, stack))) return;
        cancelCasting();
        items.set(0, stack);
        // Trims the stored stack to at most one item.
        stack.method_58408(1);
        method_5431();
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        // Cancels only when something was actually taken out.
        class_1799 result = class_1262.method_5430(items, slot, amount);
        if (!result.method_7960()) {
            cancelCasting();
            method_5431();
        }
        return result;
    }

    @Override
    public class_1799 method_5441(int slot) {
        cancelCasting();
        return class_1262.method_5428(items, slot);
    }

    @Override
    public void method_5448() {
        cancelCasting();
        items.clear();
        method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return class_1263.method_49105(this, player);
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("block.cirnodanmaku.enemy_emitter");
    }

    @Override
    public class_1703 createMenu(int id, class_1661 inventory, class_1657 player) {
        return new EnemyEmitterMenu(id, inventory, this);
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        class_1262.method_5426(output, items);
    }

    @Override
    protected void method_11014(class_11368 input) {
        // Clears the slot first so a save with no item leaves it empty. It then cancels, because a
        // loaded emitter has no cast running.
        super.method_11014(input);
        items.clear();
        class_1262.method_5429(input, items);
        cancelCasting();
    }

    @Override
    public void method_11012() {
        cancelCasting();
        super.method_11012();
    }

    @Override
    public void method_66473(class_2338 pos, class_2680 state) {
        // Drops the card into the world on the server before removal goes on.
        cancelCasting();
        if (field_11863 != null && !field_11863.method_8608()) {
            class_1264.method_5451(field_11863, pos, this);
        }
        super.method_66473(pos, state);
    }
}
