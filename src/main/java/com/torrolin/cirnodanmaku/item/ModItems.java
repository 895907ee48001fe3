/*
 * Creates and registers the mod's items and its creative tab in the game's registries. Each item
 * field is built and registered while the class initializes, in the order the fields appear, using
 * a registry key from key and the generic register helper. Most items are single-stack spell
 * cards, each tied to a Spell constant. The tab is built at the same time but goes into the
 * item-group registry only when register is called. Its entries callback lists every item in
 * display order.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.block.ModBlocks;

import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModItems {
        /**
         * Every key must be declared above the field whose initializer uses it, because Java
         * rejects such forward references by simple name. This is why some keys, such as
         * PERFECT_FREEZE_KEY, are declared well before their cards are registered.
         */
        public static final class_5321<class_1792> STAR_RITUAL_KEY = key("star_ritual_card");
        /**
         * Card pattern: the registry key is set on the settings before the item is built, the
         * stack limit is 1, and the rarity is class_1814.field_8903. The item is paired with its
         * Spell constant.
         */
        public static final SpellCardItem STAR_RITUAL_CARD = register(STAR_RITUAL_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(STAR_RITUAL_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.STAR_RITUAL));
        public static final class_5321<class_1792> MOUNTAIN_OF_FAITH_KEY = key("mountain_of_faith_card");
        public static final SpellCardItem MOUNTAIN_OF_FAITH_CARD = register(MOUNTAIN_OF_FAITH_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(MOUNTAIN_OF_FAITH_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.MOUNTAIN_OF_FAITH));
        public static final class_5321<class_1792> CLOCK_CORPSE_KEY = key("clock_corpse_card");
        public static final SpellCardItem CLOCK_CORPSE_CARD = register(CLOCK_CORPSE_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(CLOCK_CORPSE_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.CLOCK_CORPSE));
        public static final class_5321<class_1792> ENEMY_EMITTER_KEY = key("enemy_emitter");
        public static final class_5321<class_1792> SPELL_REMOTE_KEY = key("spell_remote");
        /**
         * A block item for ModBlocks.ENEMY_EMITTER. Reading that field initializes ModBlocks first
         * if it has not been initialized yet. No stack limit is set here, so the default applies.
         */
        public static final class_1792 ENEMY_EMITTER = register(ENEMY_EMITTER_KEY, 
                new class_1747(ModBlocks.ENEMY_EMITTER, new class_1792.class_1793().method_63686(ENEMY_EMITTER_KEY).method_63685()));
        /**
         * Uses the same single-stack settings and rarity as the cards, but takes no Spell
         * constant.
         */
        public static final SpellRemoteItem SPELL_REMOTE = register(SPELL_REMOTE_KEY, 
                new SpellRemoteItem(new class_1792.class_1793().method_63686(SPELL_REMOTE_KEY).method_7889(1).method_7894(class_1814.field_8903)));
        /**
         * Keys declared in this run are registered further down, where their cards are created.
         */
        public static final class_5321<class_1792> PERFECT_FREEZE_KEY = key("perfect_freeze_card");
        public static final class_5321<class_1792> DEMARCATION_KEY = key("demarcation_card");
        public static final SpellCardItem DEMARCATION_CARD = register(DEMARCATION_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(DEMARCATION_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.DEMARCATION));
        public static final class_5321<class_1792> DIAMOND_BLIZZARD_KEY = key("diamond_blizzard_card");
        public static final class_5321<class_1792> ICICLE_FALL_KEY = key("icicle_fall_card");
        public static final class_5321<class_1792> RAINBOW_WIND_CHIME_KEY = key("rainbow_wind_chime_card");
        public static final class_5321<class_1792> MERCURY_POISON_KEY = key("mercury_poison_card");
        public static final class_5321<class_1792> RED_MAGIC_KEY = key("red_magic_card");
        public static final class_5321<class_1792> SCARLET_SHOOT_KEY = key("scarlet_shoot_card");
        public static final SpellCardItem SCARLET_SHOOT_CARD = register(SCARLET_SHOOT_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(SCARLET_SHOOT_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.SCARLET_SHOOT));
        public static final class_5321<class_1792> QED_495_KEY = key("qed_495_card");
        public static final class_5321<class_1792> ETERNAL_MEEK_KEY = key("eternal_meek_card");
        public static final class_5321<class_1792> APOLLO_13_KEY = key("apollo_13_card");
        public static final class_5321<class_1792> SACRED_TREASURE_ORB_KEY = key("sacred_treasure_orb_card");
        public static final class_5321<class_1792> ONE_UP_KEY = key("one_up");
        public static final class_5321<class_1792> HOURAI_DOLL_KEY = key("hourai_doll_card");
        public static final class_5321<class_1792> BOMB_KEY = key("bomb");
        public static final class_5321<class_1792> FIRE_RAT_ROBE_KEY = key("fire_rat_robe_card");
        public static final SpellCardItem FIRE_RAT_ROBE_CARD = register(FIRE_RAT_ROBE_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(FIRE_RAT_ROBE_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.FIRE_RAT_ROBE));
        public static final class_5321<class_1792> LONG_NECK_JEWEL_KEY = key("long_neck_jewel_card");
        public static final SpellCardItem LONG_NECK_JEWEL_CARD = register(LONG_NECK_JEWEL_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(LONG_NECK_JEWEL_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.LONG_NECK_JEWEL));
        public static final class_5321<class_1792> QIANYING_HUAYAN_KEY = key("qianying_huayan_card");
        public static final SpellCardItem QIANYING_HUAYAN_CARD = register(QIANYING_HUAYAN_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(QIANYING_HUAYAN_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.QIAN_YING_HUA_YAN));
        public static final class_5321<class_1792> LITTLE_BUG_STORM_KEY = key("little_bug_storm_card");
        public static final SpellCardItem LITTLE_BUG_STORM_CARD = register(LITTLE_BUG_STORM_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(LITTLE_BUG_STORM_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.LITTLE_BUG_STORM));
        public static final SpellCardItem PERFECT_FREEZE_CARD = register(PERFECT_FREEZE_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(PERFECT_FREEZE_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.PERFECT_FREEZE));
        public static final SpellCardItem DIAMOND_BLIZZARD_CARD = register(DIAMOND_BLIZZARD_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(DIAMOND_BLIZZARD_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.DIAMOND_BLIZZARD));
        public static final SpellCardItem ICICLE_FALL_CARD = register(ICICLE_FALL_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(ICICLE_FALL_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.ICICLE_FALL));
        public static final SpellCardItem RAINBOW_WIND_CHIME_CARD = register(RAINBOW_WIND_CHIME_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(RAINBOW_WIND_CHIME_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.RAINBOW_WIND_CHIME));
        public static final SpellCardItem MERCURY_POISON_CARD = register(MERCURY_POISON_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(MERCURY_POISON_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.MERCURY_POISON));
        public static final SpellCardItem RED_MAGIC_CARD = register(RED_MAGIC_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(RED_MAGIC_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.RED_MAGIC));
        public static final SpellCardItem QED_495_CARD = register(QED_495_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(QED_495_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.QED_495));
        public static final SpellCardItem ETERNAL_MEEK_CARD = register(ETERNAL_MEEK_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(ETERNAL_MEEK_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.ETERNAL_MEEK));
        public static final SpellCardItem APOLLO_13_CARD = register(APOLLO_13_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(APOLLO_13_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.APOLLO_13));
        public static final SpellCardItem SACRED_TREASURE_ORB_CARD = register(SACRED_TREASURE_ORB_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(SACRED_TREASURE_ORB_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.SACRED_TREASURE_ORB));
        public static final SpellCardItem HOURAI_DOLL_CARD = register(HOURAI_DOLL_KEY, 
                new SpellCardItem(new class_1792.class_1793().method_63686(HOURAI_DOLL_KEY).method_7889(1).method_7894(class_1814.field_8903), Spell.HOURAI_DOLL));
        /**
         * Both stack to 16. The one-up uses rarity field_8904, while the bomb keeps the cards'
         * field_8903.
         */
        public static final OneUpItem ONE_UP = register(ONE_UP_KEY, 
                new OneUpItem(new class_1792.class_1793().method_63686(ONE_UP_KEY).method_7889(16).method_7894(class_1814.field_8904)));
        public static final BombItem BOMB = register(BOMB_KEY, 
                new BombItem(new class_1792.class_1793().method_63686(BOMB_KEY).method_7889(16).method_7894(class_1814.field_8903)));
        /**
         * Key in the item-group registry under the cirnodanmaku namespace. It is public so other
         * code can refer to the tab.
         */
        public static final class_5321<class_1761> MAIN_TAB_KEY = 
                class_5321.method_29179(class_7924.field_44688, class_2960.method_60655("cirnodanmaku", "main"));
        /**
         * Built during class initialization but not registered here. Its icon and entries lambdas
         * run later, so they always see item fields that are already set.
         */
        private static final class_1761 MAIN_TAB = class_1761.method_47307(class_1761.class_7915.field_41049, 0)
                .method_47321(class_2561.method_43471("itemGroup.cirnodanmaku"))
                .method_47320(() -> new class_1799(PERFECT_FREEZE_CARD))
                .method_47317((parameters, output) -> {
                        // Tab order is the order of these calls, not the order of registration.
                        // Each of the 24 registered items is added once. A new item must be added
                        // here to appear in the tab.
                        output.method_45421(ENEMY_EMITTER);
                        output.method_45421(SPELL_REMOTE);
                        output.method_45421(PERFECT_FREEZE_CARD);
                        output.method_45421(DIAMOND_BLIZZARD_CARD);
                        output.method_45421(ICICLE_FALL_CARD);
                        output.method_45421(RAINBOW_WIND_CHIME_CARD);
                        output.method_45421(MERCURY_POISON_CARD);
                        output.method_45421(RED_MAGIC_CARD);
                        output.method_45421(SCARLET_SHOOT_CARD);
                        output.method_45421(DEMARCATION_CARD);
                        output.method_45421(QED_495_CARD);
                        output.method_45421(ETERNAL_MEEK_CARD);
                        output.method_45421(CLOCK_CORPSE_CARD);
                        output.method_45421(MOUNTAIN_OF_FAITH_CARD);
                        output.method_45421(STAR_RITUAL_CARD);
                        output.method_45421(APOLLO_13_CARD);
                        output.method_45421(SACRED_TREASURE_ORB_CARD);
                        output.method_45421(HOURAI_DOLL_CARD);
                        output.method_45421(QIANYING_HUAYAN_CARD);
                        output.method_45421(FIRE_RAT_ROBE_CARD);
                        output.method_45421(LONG_NECK_JEWEL_CARD);
                        output.method_45421(LITTLE_BUG_STORM_CARD);
                        output.method_45421(ONE_UP);
                        output.method_45421(BOMB);
                })
                .method_47324();
        
        /**
         * Only static members are used, so the class is never instantiated.
         */
        private ModItems() {}
        
        /**
         * Builds an item-registry key for cirnodanmaku:name. The same key is given both to the
         * item's settings and to registration, so the two always agree.
         */
        private static class_5321<class_1792> key(String name) {
                return class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("cirnodanmaku", name));
        }

        /**
         * The generic return gives back the same item with its own type, which lets fields be
         * declared as SpellCardItem, OneUpItem or BombItem.
         */
        private static <T extends class_1792> T register(class_5321<class_1792> key, T item) {
                return class_2378.method_39197(class_7923.field_41178, key, item);
        }

        /**
         * Items are registered by static initialization. The first call to this method triggers
         * it, so every item is registered before this body runs, and the body adds only the tab.
         */
        public static void register() {
                class_2378.method_39197(class_7923.field_44687, MAIN_TAB_KEY, MAIN_TAB);
        }
}
