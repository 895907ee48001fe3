/*
 * Registers the enemy emitter block, its block entity type and its menu type under one shared id.
 * All registration happens in static field initializers when the class loads. register() is empty
 * and only forces that load. Java runs the initializers in text order, so ENEMY_EMITTER exists
 * before the block entity builder uses it.
 */
package com.torrolin.cirnodanmaku.block;

import com.torrolin.cirnodanmaku.CirnoDanmaku;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModBlocks {

    public static final class_2960 ID = class_2960.method_60655(CirnoDanmaku.MOD_ID, "enemy_emitter");
    public static final class_5321<class_2248> KEY = class_5321.method_29179(class_7924.field_41254, ID);

    /**
     * Block settings: registry key, map colour, strength 3.5, sound group, and light level 6 in
     * every state.
     */
    public static final EnemyEmitterBlock ENEMY_EMITTER = class_2378.method_39197(
            class_7923.field_41175,
            KEY,
            new EnemyEmitterBlock(class_4970.class_2251.method_9637()
                    .method_63500(KEY)
                    .method_31710(class_3620.field_15984)
                    .method_9632(3.5F)
                    .method_9626(class_2498.field_11533)
                    .method_9631(state -> 6)));

    public static final class_2591<EnemyEmitterBlockEntity> ENEMY_EMITTER_ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            ID,
            FabricBlockEntityTypeBuilder.create(EnemyEmitterBlockEntity::new, ENEMY_EMITTER).build());

    /**
     * The menu type is built from the client-side constructor, which takes only id and inventory.
     */
    public static final class_3917<EnemyEmitterMenu> ENEMY_EMITTER_MENU = class_2378.method_10230(
            class_7923.field_41187,
            ID,
            new class_3917<>(EnemyEmitterMenu::new, class_7701.field_40183));

    private ModBlocks() {}

    public static void register() {}
}
