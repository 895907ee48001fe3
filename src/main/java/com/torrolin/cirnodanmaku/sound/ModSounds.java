/*
 * Registers the mod's sound events under the cirnodanmaku namespace and plays them. Each static
 * field is filled by the private register(String) during class initialization, in declaration
 * order, and the empty register() exists only to trigger that. play first emits the sound through
 * the world as usual. On a server world only, it then sends the same sound, with the same seed,
 * straight to top-down players outside the sound's ordinary range but within 128 blocks.
 */
package com.torrolin.cirnodanmaku.sound;

import com.torrolin.cirnodanmaku.entity.TopDownHitboxState;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class ModSounds {
    public static final class_3414 MOUNTAIN_CAST = register("mountain_cast");
    public static final class_3414 MOUNTAIN_SHOOT = register("mountain_shoot");
    public static final class_3414 SPELL_DECLARE = register("spell_declare");
    public static final class_3414 PERFECT_FREEZE_CAST = register("perfect_freeze_cast");
    public static final class_3414 DANMAKU_FREEZE = register("danmaku_freeze");
    public static final class_3414 DANMAKU_UNFREEZE = register("danmaku_unfreeze");
    public static final class_3414 DIAMOND_BLIZZARD_CAST = register("diamond_blizzard_cast");
    public static final class_3414 ICICLE_FALL_CAST = register("icicle_fall_cast");
    public static final class_3414 RAINBOW_CAST = register("rainbow_cast");
    public static final class_3414 RAINBOW_CHARGE = register("rainbow_original_charge");
    public static final class_3414 MERCURY_CAST = register("mercury_cast");
    public static final class_3414 RED_MAGIC_CAST = register("red_magic_cast");
    public static final class_3414 QED_495_CAST = register("qed_495_cast");
    public static final class_3414 ETERNAL_MEEK_CAST = register("eternal_meek_cast");
    public static final class_3414 APOLLO_13_CAST = register("apollo_13_cast");
    public static final class_3414 SACRED_TREASURE_ORB_CAST = register("sacred_treasure_orb_cast");
    public static final class_3414 HOURAI_DOLL_CAST = register("hourai_doll_cast");
    public static final class_3414 LITTLE_BUG_STORM_CAST = register("little_bug_storm_cast");
    public static final class_3414 DANMAKU_SHOOT = register("danmaku_shoot");
    public static final class_3414 DANMAKU_HIT = register("danmaku_hit");
    public static final class_3414 ONE_UP = register("one_up");
    public static final class_3414 BOMB_USE = register("bomb_use");
    public static final class_3414 MERCURY_SHOOT = register("mercury_original_shoot");
    public static final class_3414 APOLLO_SHOOT = register("apollo_original_shoot");
    public static final class_3414 APOLLO_TURN = register("apollo_original_turn");
    public static final class_3414 CIRNO_SHOOT = register("cirno_original_shoot");
    public static final class_3414 STAGE6_PLAYER_SHOOT = register("stage6_player_shoot");
    public static final class_3414 STAGE6_POWER = register("stage6_power");
    public static final class_3414 FIRE_RAT_LASER = register("fire_rat_laser");
    public static final class_3414 FDF_CAST = register("fdf_cat");
    public static final class_3414 FDF_SHOOT = register("fdf_tan");
    public static final class_3414 FDF_KIRA = register("fdf_kira");

    private ModSounds() {
    }

    public static void play(class_1937 world, double x, double y, double z,
            class_3414 sound, class_3419 category, float volume, float pitch) {
        // One seed is drawn and reused for both the world call and the direct packet, so every
        // copy of the sound carries identical data.
        long seed = ThreadLocalRandom.current().nextLong();
        world.method_47967(null, x, y, z, sound, category, volume, pitch, seed);
        // Only server worlds continue to the direct sends below; any other world stops after the
        // ordinary playback.
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }
        // Top-down players beyond normal hearing range (up to 128 blocks) still receive the sound
        double ordinaryRange = sound.method_43044(volume);
        // Built once, before the loop, and reused for every recipient.
        class_2767 packet = new class_2767(
                class_6880.method_40223(sound), category, x, y, z, volume, pitch, seed);
        for (class_3222 player : serverWorld.method_18456()) {
            double distanceSq = player.method_5649(x, y, z);
            // Comparing squared distances avoids a square root. With an ordinary range of 16, a
            // player 40 blocks away gives 1600, which is at least 256 and below 16384 (128
            // squared), so they get the packet. A player at 10 blocks (100) is left to the
            // ordinary playback, and one at 130 blocks (16900) gets nothing.
            if (TopDownHitboxState.isEnabled(player)
                    && distanceSq >= ordinaryRange * ordinaryRange && distanceSq < 16384.0) {
                player.field_13987.method_14364(packet);
            }
        }
    }

    /**
     * Creates the id in the cirnodanmaku namespace, registers a new sound event for it in
     * class_7923.field_41172, and returns the registered value to the calling field initializer.
     */
    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60655("cirnodanmaku", name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * Java tells this overload apart from register(String) by its argument count. One call during
     * setup is enough, because class initialization runs only once.
     */
    public static void register() {
        // 触碰此类即触发静态初始化。
    }
}
