/*
 * Handles the bomb item. A client packet asks the server to use one, and tryUse takes a bomb from
 * the inventory. Only if one was found does it set a 100-tick value on the player, discard every
 * danmaku and laser entity the level lookup returns, play a sound and send the duration back to
 * the client. The tooltip adds one translated description line.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.CirnoDanmaku;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.net.BombTimerPayload;
import com.torrolin.cirnodanmaku.net.UseBombPayload;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

public class BombItem extends class_1792 {
    /**
     * 100 ticks are the five seconds that the log message reports, at the usual 20 ticks per
     * second.
     */
    public static final int DURATION_TICKS = 100;

    public BombItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display,
                             Consumer<class_2561> tooltip, class_1836 flag) {
        tooltip.accept(class_2561.method_43471("item.cirnodanmaku.bomb.desc").method_27692(class_124.field_1080));
    }
    /**
     * Registers both payload types before the receiver; the receiver ignores whether a bomb was
     * actually used.
     */
    public static void registerNetworking() {
        PayloadTypeRegistry.playC2S().register(UseBombPayload.TYPE, UseBombPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BombTimerPayload.TYPE, BombTimerPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(UseBombPayload.TYPE, (payload, context) -> tryUse(context.player()));
    }

    public static boolean tryUse(class_3222 player) {
        // With no bomb in the inventory nothing else happens and false is returned.
        if (!consumeOne(player)) return false;

        player.field_6008 = DURATION_TICKS;
        // The predicate accepts every entity of the type. The list is kept so its size can be
        // logged; the lasers are discarded without being counted.
        List<? extends DanmakuEntity> alive = player.method_51469().method_18198(ModEntities.DANMAKU, e -> true);
        for (DanmakuEntity d : alive) {
            d.method_31472();
        }
        player.method_51469().method_18198(ModEntities.FIRE_RAT_LASER,
                e -> true).forEach(class_1297::method_31472);
        player.method_51469().method_18198(ModEntities.LONG_NECK_JEWEL_LASER,
                e -> true).forEach(class_1297::method_31472);
        ModSounds.play(player.method_51469(), player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.BOMB_USE, class_3419.field_15248, 1.0F, 1.0F);
        // Tells the client how long the effect lasts.
        ServerPlayNetworking.send(player, new BombTimerPayload(DURATION_TICKS));

        CirnoDanmaku.LOGGER.info("[CirnoDanmaku] {} 使用了 Bomb（清掉 {} 枚弹幕，5 秒无敌）",
                player.method_5477().getString(), alive.size());
        return true;
    }

    /**
     * Scans slots in index order and shrinks the first non-empty bomb stack by one; stacks in
     * later slots are left intact.
     */
    private static boolean consumeOne(class_3222 player) {
        var inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_7960() && stack.method_7909() == ModItems.BOMB) {
                stack.method_7934(1);
                return true;
            }
        }
        return false;
    }
}
