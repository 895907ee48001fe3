/*
 * Makes an item that is bound to one Spell. Using it casts the spell, plays that spell's
 * declaration sounds, sends the player a chat line naming the card, and consumes one card unless
 * the player is in creative mode. On the client, use returns at once without doing any of this.
 * The tooltip shows the spell's original-name key and a usage hint, and every card is drawn with
 * the enchantment glint.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.sound.ModSounds;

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
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3419;

public class SpellCardItem extends class_1792 {

    private final Spell spell;

    public SpellCardItem(class_1792.class_1793 properties, Spell spell) {
        super(properties);
        this.spell = spell;
    }

    public Spell spell() {
        return spell;
    }

    /**
     * The same result is returned on both sides, but only the non-client pass casts, so each use
     * runs the spell once.
     */
    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        if (level.method_8608()) {
            return class_1269.field_5812;
        }

        // The cast starts before the declaration sounds play.
        spell.cast(level, player);
        playDeclaration(level, player.method_73189());

        player.method_7353(
                class_2561.method_43469("spell.cirnodanmaku.declare",
                                class_2561.method_43471(this.method_7876()))
                        .method_27692(class_124.field_1075),
                false
        );

        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }

        return class_1269.field_5812;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context,
                             class_10712 display, Consumer<class_2561> text,
                             class_1836 flag) {
        // The key is built from Spell.name, for example
        // item.cirnodanmaku.qianying_huayan.original.
        text.accept(class_2561.method_43471("item.cirnodanmaku." + spell.name + ".original")
                .method_27692(class_124.field_1075));
        text.accept(class_2561.method_43471("item.cirnodanmaku.spellcard.hint")
                .method_27692(class_124.field_1063));
    }

    /**
     * STAR_RITUAL, MOUNTAIN_OF_FAITH, DEMARCATION and SCARLET_SHOOT play nothing, and
     * QIAN_YING_HUA_YAN plays castSound once. CLOCK_CORPSE, SACRED_TREASURE_ORB, HOURAI_DOLL and
     * LITTLE_BUG_STORM play SPELL_DECLARE and then castSound. ICICLE_FALL, MERCURY_POISON,
     * APOLLO_13, FIRE_RAT_ROBE and LONG_NECK_JEWEL play only castSound, and the remaining six play
     * nothing here.
     */
    public void playDeclaration(class_1937 level, class_243 at) {
        if (spell == Spell.SCARLET_SHOOT || spell == Spell.DEMARCATION
                || spell == Spell.MOUNTAIN_OF_FAITH || spell == Spell.STAR_RITUAL) {
            // These spells play no sound on declaration.
            return;
        } else if (spell == Spell.QIAN_YING_HUA_YAN) {
            ModSounds.play(level, at.field_1352, at.field_1351, at.field_1350, spell.castSound,
                    class_3419.field_15248, 1.0f, 1.0f);
            return;
        } else if (spell == Spell.FIRE_RAT_ROBE || spell == Spell.LONG_NECK_JEWEL
                || spell == Spell.APOLLO_13 || spell == Spell.MERCURY_POISON
                || spell == Spell.PERFECT_FREEZE || spell == Spell.DIAMOND_BLIZZARD
                || spell == Spell.ICICLE_FALL || spell == Spell.ETERNAL_MEEK
                || spell == Spell.RED_MAGIC || spell == Spell.RAINBOW_WIND_CHIME
                || spell == Spell.QED_495) {
            // No generic declaration sound for these spells.
        } else {
            ModSounds.play(level, at.field_1352, at.field_1351, at.field_1350, ModSounds.SPELL_DECLARE,
                    class_3419.field_15248, 1.0f, 1.0f);
        }
        // The final else branch also reaches this check, so a spell added to neither list gets
        // both SPELL_DECLARE and its castSound.
        if (spell != Spell.PERFECT_FREEZE && spell != Spell.DIAMOND_BLIZZARD
                && spell != Spell.ETERNAL_MEEK && spell != Spell.RED_MAGIC
                && spell != Spell.RAINBOW_WIND_CHIME && spell != Spell.QED_495) {
            ModSounds.play(level, at.field_1352, at.field_1351, at.field_1350, spell.castSound,
                    class_3419.field_15248, 1.0f, 1.0f);
        }
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(this.method_7876())
                .method_27692(class_124.field_1075);
    }
}
