package com.torrolin.cirnodanmaku.block;

import com.torrolin.cirnodanmaku.item.SpellRemoteItem;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * Emitter block: faces the player who placed it and holds an EnemyEmitterBlockEntity.
 */
public final class EnemyEmitterBlock extends class_2248 implements class_2343 {

    /**
     * Horizontal front of the block; spells cast from it aim this way.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    public EnemyEmitterBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state needs a FACING value because the property is registered below.
        // Placement replaces it with the real front.
        method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Without FACING registered here, neither the default state in the constructor nor
        // placement could set it.
        builder.method_11667(FACING);
    }

    /**
     * The front turns toward the placing player, opposite the way they look.
     */
    @Override
    public class_2680 method_9605(class_1750 context) {
        // A player looking west gets an east-facing emitter, which is the case EnemyEmitterTest
        // places.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every placed emitter gets its own entity, which holds the card slot.
        return new EnemyEmitterBlockEntity(pos, state);
    }

    /**
     * A spell remote binds to this emitter; any other item falls through to the plain use below.
     */
    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        if (!(stack.method_7909() instanceof SpellRemoteItem)) {
            return super.method_55765(stack, state, level, pos, player, hand, hit);
        }
        // Only the server writes the binding; the client sees it when the stack syncs.
        if (!level.method_8608()) SpellRemoteItem.bind(stack, level, pos, player);
        // Returning here keeps binding from also opening the card menu, as
        // remoteUsedOnTheEmitterBindsToIt checks.
        return class_1269.field_5812;
    }

    /**
     * Opens the card slot menu on the server; the client just reports success.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // The instanceof check also covers a missing or different block entity at pos. In that
        // case nothing opens.
        if (!level.method_8608() && level.method_8321(pos) instanceof EnemyEmitterBlockEntity emitter) {
            player.method_17355(emitter);
        }
        return class_1269.field_5812;
    }
}
