/*
 * Defines the one-up item, which has a one-line tooltip, and the server hook that spends it.
 * registerDeathPrevention adds a Fabric ALLOW_DEATH listener. For a server player that is not
 * removed, the listener calls consumeOne, and only when an item was taken does it cancel the
 * death, set health to 1 and mark the save with a particle ring, a sound and a log line. Any other
 * entity, and a player without the item, is allowed to die.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.CirnoDanmaku;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/** An inventory totem that cancels one death and restores 1 HP. */
public class OneUpItem extends class_1792 {
    public OneUpItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context,
            class_10712 display, Consumer<class_2561> tooltip, class_1836 type) {
        // One translated description line with a fixed formatting.
        tooltip.accept(class_2561.method_43471("item.cirnodanmaku.one_up.desc").method_27692(class_124.field_1080));
    }

    /**
     * Registers the fatal-damage interception. A consumed charm restores the player, spawns a ring
     * of particles and plays the one-up sound.
     */
    public static void registerDeathPrevention() {
        // Returning true lets the death proceed and returning false cancels it.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 player) || player.method_31481()) return true;
            // The item is taken before anything is restored, so healing only happens when a stack
            // actually shrank.
            if (!consumeOne(player)) return true;
            player.method_6033(1.0F); player.method_5646(); player.field_6008 = 40;
            // Particles need a server level, but the sound below plays either way.
            if (player.method_51469() instanceof class_3218 level) {
                int points = 28;
                for (int i = 0; i < points; i++) {
                    // The angle steps by 2π/28. At i = 7 it is π/2, giving ux = 0 and uz = 1, so
                    // the ring is evenly spaced.
                    double a = i * Math.PI * 2 / points;
                    double ux = Math.cos(a), uz = Math.sin(a);
                    // Each particle starts 0.4 blocks out along its direction at one block above
                    // the player's position, and uses the same direction for its motion arguments.
                    level.method_65096(class_2398.field_11207,
                            player.method_23317() + ux * 0.4,
                            player.method_23318() + 1.0,
                            player.method_23321() + uz * 0.4,
                            0, ux, 0.08, uz, 0.55);
                }
            }
            ModSounds.play(player.method_51469(), player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.ONE_UP, class_3419.field_15248, 1.0F, 1.0F);
            // Logs the player's name and the translated item name.
            CirnoDanmaku.LOGGER.info("[CirnoDanmaku] {} 靠 {} 免死一次",
                    player.method_5477().getString(), class_2561.method_43471(ModItems.ONE_UP.method_7876()).getString());
            return false;
        });
    }

    /** The Minecraft inventory and hotbar are the totem slots. One item of the first matching stack is consumed. */
    private static boolean consumeOne(class_3222 player) {
        class_1661 inventory = player.method_31548();
        // Slots are scanned from index 0, so the first matching stack pays. A player with no match
        // gets false and dies normally.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            // The empty-stack check comes before the item comparison.
            if (!stack.method_7960() && stack.method_7909() == ModItems.ONE_UP) { stack.method_7934(1); return true; }
        }
        return false;
    }
}
