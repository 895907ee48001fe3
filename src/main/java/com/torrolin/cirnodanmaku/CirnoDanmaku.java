/*
 * Sets up the mod on startup: it runs each registration step once, then logs that loading is done.
 * Sounds, entities, blocks and items come first. Then come the hook that prevents death, bomb
 * networking, per-player hitbox and time-stop state, and the danmaku scheduler.
 */
package com.torrolin.cirnodanmaku;

import com.torrolin.cirnodanmaku.block.ModBlocks;
import com.torrolin.cirnodanmaku.entity.ClockTimeStopState;
import com.torrolin.cirnodanmaku.entity.DanmakuScheduler;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.TopDownHitboxState;
import com.torrolin.cirnodanmaku.item.BombItem;
import com.torrolin.cirnodanmaku.item.ModItems;
import com.torrolin.cirnodanmaku.item.OneUpItem;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CirnoDanmaku implements ModInitializer {

    public static final String MOD_ID = "cirnodanmaku";
    public static final Logger LOGGER = LoggerFactory.getLogger("CirnoDanmaku");

    @Override
    public void onInitialize() {
        ModSounds.register();
        ModEntities.register();
        // ModBlocks.register() has an empty body; calling it loads the class, which runs its
        // static fields and so registers the block, block entity type and menu type.
        ModBlocks.register();
        ModItems.register();
        OneUpItem.registerDeathPrevention();
        BombItem.registerNetworking();
        TopDownHitboxState.register();
        ClockTimeStopState.register();
        DanmakuScheduler.init();
        LOGGER.info("[CirnoDanmaku] 冻符「Perfect Freeze」与雪符「Diamond Blizzard」已装填 ⑨");
    }
}
