package com.torrolin.cirnodanmaku.item;

import com.torrolin.cirnodanmaku.sound.ModSounds;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3414;

/**
 * Each constant binds a registry name and a cast sound to a spell implementation. Some variants
 * share an implementation, split only by the boolean flag.
 */
public enum Spell {

    STAR_RITUAL("star_ritual", ModSounds.MOUNTAIN_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            StarRitualSpell.cast(level, player);
        }
    },

    MOUNTAIN_OF_FAITH("mountain_of_faith", ModSounds.MOUNTAIN_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            MountainOfFaithSpell.cast(level, player);
        }
    },

    CLOCK_CORPSE("clock_corpse", ModSounds.RED_MAGIC_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            ClockCorpseSpell.cast(level, player);
        }
    },

    DEMARCATION("demarcation", ModSounds.RED_MAGIC_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            DemarcationSpell.cast(level, player);
        }
    },

    PERFECT_FREEZE("perfect_freeze", ModSounds.PERFECT_FREEZE_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            CirnoSpell.cast(level, player, true);
        }
    },

    DIAMOND_BLIZZARD("diamond_blizzard", ModSounds.DIAMOND_BLIZZARD_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            CirnoSpell.cast(level, player, false);
        }
    },

    ICICLE_FALL("icicle_fall", ModSounds.ICICLE_FALL_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            IcicleFallSpell.cast(level, player);
        }
    },

    RAINBOW_WIND_CHIME("rainbow_wind_chime", ModSounds.RAINBOW_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            RainbowQedSpell.cast(level, player, false);
        }
    },

    MERCURY_POISON("mercury_poison", ModSounds.MERCURY_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            RestoredSpell.cast(level, player, false);
        }
    },

    RED_MAGIC("red_magic", ModSounds.RED_MAGIC_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            StageSixSpell.cast(level, player, true);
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
        public void cast(class_1937 level, SpellSource player) {
            RainbowQedSpell.cast(level, player, true);
        }
    },

    ETERNAL_MEEK("eternal_meek", ModSounds.ETERNAL_MEEK_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            StageSixSpell.cast(level, player, false);
        }
    },

    APOLLO_13("apollo_13", ModSounds.APOLLO_13_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            RestoredSpell.cast(level, player, true);
        }
    },

    SACRED_TREASURE_ORB("sacred_treasure_orb", ModSounds.SACRED_TREASURE_ORB_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            SacredTreasureSpell.cast(level, player);
        }
    },

    HOURAI_DOLL("hourai_doll", ModSounds.HOURAI_DOLL_CAST) {
        @Override
        public void cast(class_1937 level, SpellSource player) {
            HouraiDollSpell.cast(level, player);
        }
    },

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
     * Also used to build the tooltip translation key, so renaming a constant's name string changes
     * its lang key.
     */
    public final String name;
    public final class_3414 castSound;

    Spell(String name, class_3414 castSound) {
        this.name = name;
        this.castSound = castSound;
    }

    /**
     * Entry point for any caster; the player overload below wraps the player as a SpellSource.
     */
    public abstract void cast(class_1937 level, SpellSource source);

    public void cast(class_1937 level, class_1657 player) {
        cast(level, SpellSource.player(player));
    }
}
