/*
 * Tracks a client-side value from 0 to 1 that eases toward 1 while the player sneaks and toward 0
 * otherwise. tick advances it once per tick, and blend interpolates between the last two tick
 * values.
 */
package com.torrolin.cirnodanmaku.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * 使魔的聚拢外观：玩家潜行时逐 tick 趋近 1，松开后趋近 0，渲染时按 partial tick 插值。
 */
@Environment(EnvType.CLIENT)
public final class FamiliarAppearance {
    private static boolean focused;
    private static float from;
    private static float previous;
    private static float current;
    /**
     * A value of 8 means the current ease has finished.
     */
    private static int elapsed = 8;

    private FamiliarAppearance() {}

    public static void reset() {
        focused = false;
        previous = current = from = 0.0f;
        elapsed = 8;
    }

    /** 每个 client tick 调用：采样潜行状态，逐 tick 趋近目标值。 */
    public static void tick(class_310 client) {
        // Without a player or level, the value drops straight to 0.
        if (client.field_1724 == null || client.field_1687 == null) {
            reset();
            return;
        }
        boolean now = client.field_1724.method_5715(); // 潜行时聚拢
        previous = current;
        if (now != focused) {
            focused = now;
            from = current;
            elapsed = 0;
        }
        // Easing from 0 to 1 gives 0.375, 0.75 and then 1 on the third tick.
        elapsed = Math.min(8, elapsed + 3); // 每 tick 推进 3/8，约 3 tick 到达目标
        current = from + ((focused ? 1.0f : 0.0f) - from) * elapsed / 8.0f;
    }

    public static boolean focused() {
        return focused;
    }

    /** 按渲染 tick 插值；动画结束后自然停在 0.0f / 1.0f。 */
    public static float blend(float tickDelta) {
        return previous + (current - previous) * tickDelta;
    }
}
