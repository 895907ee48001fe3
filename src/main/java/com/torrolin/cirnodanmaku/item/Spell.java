/*
 * Lists the castable spells, each with a string key and a cast sound, and routes cast to its
 * implementing class through a constant-specific body. Several constants share one implementation
 * and differ only by the boolean they pass, and some share a cast sound. SpellCardItem reads name
 * to build tooltip translation keys and reads castSound in playDeclaration. The player overload
 * wraps a player in a SpellSource before dispatching.
 */
package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.sound.ModSounds;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3414;

public enum Spell {

    STAR_RITUAL("star_ritual", ModSounds.MOUNTAIN_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            StarRitualSpell.cast(level, source);
        }
    },

    MOUNTAIN_OF_FAITH("mountain_of_faith", ModSounds.MOUNTAIN_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            MountainOfFaithSpell.cast(level, source);
        }
    },

    CLOCK_CORPSE("clock_corpse", ModSounds.RED_MAGIC_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            ClockCorpseSpell.cast(level, source);
        }
    },

    DEMARCATION("demarcation", ModSounds.RED_MAGIC_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            DemarcationSpell.cast(level, source);
        }
    },

    PERFECT_FREEZE("perfect_freeze", ModSounds.PERFECT_FREEZE_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            // PERFECT_FREEZE and DIAMOND_BLIZZARD share CirnoSpell and differ only by this true or
            // false.
            CirnoSpell.cast(level, source, true);
        }
    },

    DIAMOND_BLIZZARD("diamond_blizzard", ModSounds.DIAMOND_BLIZZARD_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            CirnoSpell.cast(level, source, false);
        }
    },

    ICICLE_FALL("icicle_fall", ModSounds.ICICLE_FALL_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            IcicleFallSpell.cast(level, source);
        }
    },

    RAINBOW_WIND_CHIME("rainbow_wind_chime", ModSounds.RAINBOW_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            // RAINBOW_WIND_CHIME passes false and QED_495 passes true to the shared
            // RainbowQedSpell.
            RainbowQedSpell.cast(level, source, false);
        }
    },

    MERCURY_POISON("mercury_poison", ModSounds.MERCURY_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            // MERCURY_POISON passes false and APOLLO_13 passes true to the shared RestoredSpell.
            RestoredSpell.cast(level, source, false);
        }
    },

    RED_MAGIC("red_magic", ModSounds.RED_MAGIC_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            // RED_MAGIC passes true and ETERNAL_MEEK passes false to the shared StageSixSpell.
            StageSixSpell.cast(level, source, true);
        }
    },

    SCARLET_SHOOT("scarlet_shoot", ModSounds.RED_MAGIC_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            ScarletShootSpell.cast(level, source);
        }
    },

    QED_495("qed_495", ModSounds.QED_495_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            RainbowQedSpell.cast(level, source, true);
        }
    },

    ETERNAL_MEEK("eternal_meek", ModSounds.ETERNAL_MEEK_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            StageSixSpell.cast(level, source, false);
        }
    },

    APOLLO_13("apollo_13", ModSounds.APOLLO_13_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            RestoredSpell.cast(level, source, true);
        }
    },

    SACRED_TREASURE_ORB("sacred_treasure_orb", ModSounds.SACRED_TREASURE_ORB_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            SacredTreasureSpell.cast(level, source);
        }
    },

    HOURAI_DOLL("hourai_doll", ModSounds.HOURAI_DOLL_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            HouraiDollSpell.cast(level, source);
        }
    },

    /**
     * FIRE_RAT_ROBE and LONG_NECK_JEWEL both reuse APOLLO_13's cast sound.
     */
    FIRE_RAT_ROBE("fire_rat_robe", ModSounds.APOLLO_13_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            FireRatSpell.cast(level, source);
        }
    },

    LONG_NECK_JEWEL("long_neck_jewel", ModSounds.APOLLO_13_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            LongNeckJewelSpell.cast(level, source);
        }
    },

    /**
     * This key is not the lowercased constant name: it is qianying_huayan, so translation keys use
     * that spelling.
     */
    QIAN_YING_HUA_YAN("qianying_huayan", ModSounds.FDF_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            QianyingHuayanSpell.cast(level, source);
        }
    },

    LITTLE_BUG_STORM("little_bug_storm", ModSounds.LITTLE_BUG_STORM_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource source) {
            LittleBugStormSpell.cast(level, source);
        }
    };

    /**
     * This field is separate from Enum.name(), which returns the constant identifier. It is the
     * lowercase key appended to item.cirnodanmaku. in tooltip translation keys.
     */
    public final String name;
    /**
     * playDeclaration plays this for some spells and skips it for others.
     */
    public final class_3414 castSound;

    Spell(String name, class_3414 castSound) {
        this.name = name;
        this.castSound = castSound;
    }

    public abstract void cast(class_1937 level, SpellSource source);

    /**
     * Used by SpellCardItem; it wraps the player through SpellSource.player and dispatches to the
     * constant's own cast.
     */
    public void cast(class_1937 level, class_1657 player) {
        cast(level, SpellSource.player(player));
    }
}
