/*
 * Registers four entity types when the class is first initialised. Each field builds a key from
 * the "cirnodanmaku" namespace and a path, then passes it, class_7923.field_41177 and a configured
 * builder to class_2378.method_39197. All builders share class_1311.field_17715, method_27299(48)
 * and method_27300(1), and differ only in the method_17687 values and the constructor.
 */
package com.torrolin.cirnodanmaku.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModEntities {
    /**
     * Kept as a constant because the key is needed twice, for registration and again for
     * method_5905 on the builder.
     */
    public static final class_5321<class_1299<?>> DANMAKU_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("cirnodanmaku", "danmaku")
    );

    public static final class_1299<DanmakuEntity> DANMAKU = class_2378.method_39197(
            class_7923.field_41177,
            DANMAKU_KEY,
            class_1299.class_1300.<DanmakuEntity>method_5903(DanmakuEntity::new, class_1311.field_17715)
                    .method_17687(0.35F, 0.35F)
                    .method_27299(48)
                    .method_27300(1)
                    .method_5905(DANMAKU_KEY)
    );

    /**
     * Builds the same key twice inline, so a change to the path must be made in both places.
     */
    public static final class_1299<FamiliarEntity> FAMILIAR = class_2378.method_39197(
            class_7923.field_41177,
            class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("cirnodanmaku", "familiar")),
            class_1299.class_1300.<FamiliarEntity>method_5903(FamiliarEntity::new, class_1311.field_17715)
                    .method_17687(0.5F, 0.5F)
                    .method_27299(48)
                    .method_27300(1)
                    .method_5905(class_5321.method_29179(class_7924.field_41266,
                            class_2960.method_60655("cirnodanmaku", "familiar")))
    );

    public static final class_5321<class_1299<?>> FIRE_RAT_LASER_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("cirnodanmaku", "fire_rat_laser")
    );

    public static final class_1299<FireRatLaserEntity> FIRE_RAT_LASER = class_2378.method_39197(
            class_7923.field_41177,
            FIRE_RAT_LASER_KEY,
            class_1299.class_1300.<FireRatLaserEntity>method_5903(FireRatLaserEntity::new, class_1311.field_17715)
                    .method_17687(0.5F, 0.5F)
                    .method_27299(48)
                    .method_27300(1)
                    .method_5905(FIRE_RAT_LASER_KEY)
    );

    public static final class_5321<class_1299<?>> LONG_NECK_JEWEL_LASER_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("cirnodanmaku", "long_neck_jewel_laser")
    );

    /**
     * Has its own key but uses the FireRatLaserEntity constructor, so its instances are
     * FireRatLaserEntity objects.
     */
    public static final class_1299<FireRatLaserEntity> LONG_NECK_JEWEL_LASER = class_2378.method_39197(
            class_7923.field_41177,
            LONG_NECK_JEWEL_LASER_KEY,
            class_1299.class_1300.<FireRatLaserEntity>method_5903(FireRatLaserEntity::new, class_1311.field_17715)
                    .method_17687(0.5F, 0.5F)
                    .method_27299(48)
                    .method_27300(1)
                    .method_5905(LONG_NECK_JEWEL_LASER_KEY)
    );

    private ModEntities() {
    }

    /**
     * Has no body, but calling it initialises the class, which runs the field initialisers above
     * exactly once.
     */
    public static void register() {
    }
}
