/*
 * Wires up the client side of the mod: the emitter screen, entity renderers, key bindings,
 * disconnect cleanup, HUD drawing and packet receivers. A tick handler drains the top-down view
 * and bomb keys each client tick. The bomb timer is kept as a wall-clock end time in
 * bombEndTimeMs. The timer payload sets it, the HUD draws a countdown from it, and it blocks bomb
 * requests while it runs.
 */
package com.torrolin.cirnodanmaku.client;

import com.torrolin.cirnodanmaku.CirnoDanmaku;
import com.torrolin.cirnodanmaku.block.ModBlocks;
import com.torrolin.cirnodanmaku.client.render.DanmakuRenderer;
import com.torrolin.cirnodanmaku.client.render.FamiliarAppearance;
import com.torrolin.cirnodanmaku.client.render.FamiliarRenderer;
import com.torrolin.cirnodanmaku.client.render.FireRatLaserRenderer;
import com.torrolin.cirnodanmaku.client.render.HitboxOverlay;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.item.ModItems;
import com.torrolin.cirnodanmaku.net.BombTimerPayload;
import com.torrolin.cirnodanmaku.net.ClockTimeStopPayload;
import com.torrolin.cirnodanmaku.net.UseBombPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3929;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class CirnoDanmakuClient implements ClientModInitializer {

    /**
     * Shared with TopDownKeys so all the mod's keys sit in one controls category.
     */
    public static final class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(
            class_2960.method_60655(CirnoDanmaku.MOD_ID, "main"));

    private static class_304 topDownKey;
    private static class_304 topDownRotateLeft;
    private static class_304 topDownRotateRight;
    private static class_304 topDownLock;
    private static class_304 topDownZoomIn;
    private static class_304 topDownZoomOut;
    private static class_304 bombKey;
    /**
     * Wall-clock end time in milliseconds; 0 means no timer is running.
     */
    private static long bombEndTimeMs = 0;

    @Override
    public void onInitializeClient() {
        class_3929.method_17542(ModBlocks.ENEMY_EMITTER_MENU, EnemyEmitterScreen::new);
        EntityRendererRegistry.register(ModEntities.DANMAKU, DanmakuRenderer::new);
        EntityRendererRegistry.register(ModEntities.FAMILIAR, FamiliarRenderer::new);
        EntityRendererRegistry.register(ModEntities.FIRE_RAT_LASER, FireRatLaserRenderer::new);
        // Both laser entity types use the same renderer.
        EntityRendererRegistry.register(ModEntities.LONG_NECK_JEWEL_LASER, FireRatLaserRenderer::new);
        topDownKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_view",
                GLFW.GLFW_KEY_V,
                KEY_CATEGORY));
        topDownRotateLeft = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_rotate_left",
                GLFW.GLFW_KEY_COMMA,
                KEY_CATEGORY));
        topDownRotateRight = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_rotate_right",
                GLFW.GLFW_KEY_PERIOD,
                KEY_CATEGORY));
        topDownLock = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_lock",
                GLFW.GLFW_KEY_H,
                KEY_CATEGORY));
        topDownZoomIn = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_zoom_in",
                GLFW.GLFW_KEY_LEFT_BRACKET,
                KEY_CATEGORY));
        topDownZoomOut = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_zoom_out",
                GLFW.GLFW_KEY_RIGHT_BRACKET,
                KEY_CATEGORY));
        bombKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.bomb",
                GLFW.GLFW_KEY_X,
                KEY_CATEGORY));
        TopDownKeys.register();
        // When joining a world, the client sends its top-down view state to the server.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> TopDownView.syncToServer());
        // Clears time stop, the view, the overlay, familiar looks and the bomb timer so none of
        // them carries into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClockTimeStopClient.set(false);
            TopDownView.reset(client);
            HitboxOverlay.reset();
            FamiliarAppearance.reset();
            bombEndTimeMs = 0;
        });
        ClientTickEvents.END_CLIENT_TICK.register(HitboxOverlay::tick);
        ClientTickEvents.END_CLIENT_TICK.register(FamiliarAppearance::tick);
        WorldRenderEvents.AFTER_ENTITIES.register(HitboxOverlay::render);
        ClientPlayNetworking.registerGlobalReceiver(BombTimerPayload.TYPE, (payload, context) -> {
            // Ticks become milliseconds at 50 per tick; for example, 100 ticks means 5000 ms from
            // now.
            bombEndTimeMs = System.currentTimeMillis() + payload.durationTicks() * 50L;
        });
        ClientPlayNetworking.registerGlobalReceiver(ClockTimeStopPayload.TYPE, (payload, context) -> {
            ClockTimeStopClient.set(payload.stopped());
            // Sets the local player's velocity to zero when the time-stop state changes.
            if (context.client().field_1724 != null) context.client().field_1724.method_18799(class_243.field_1353);
        });
        HudElementRegistry.addLast(class_2960.method_60655(CirnoDanmaku.MOD_ID, "bomb_timer"),
                (guiGraphics, tickCounter) -> renderBombTimer(guiGraphics));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each loop drains every press queued since the last tick, so quick presses are all
            // handled.
            while (topDownKey.method_1436()) {
                TopDownView.toggle(class_310.method_1551());
            }
            // Read once after the toggle. Rotate, lock and zoom presses made while the view is off
            // are still taken from the queue, but they do nothing.
            boolean topDown = TopDownView.isEnabled();
            while (topDownRotateLeft.method_1436()) {
                if (topDown) TopDownView.rotate(-TopDownView.ROTATE_STEP);
            }
            while (topDownRotateRight.method_1436()) {
                if (topDown) TopDownView.rotate(TopDownView.ROTATE_STEP);
            }
            while (topDownLock.method_1436()) {
                if (topDown) TopDownView.toggleLock(class_310.method_1551());
            }
            while (topDownZoomIn.method_1436()) {
                // Zooming in uses the negative step and zooming out the positive one.
                if (topDown) TopDownView.zoom(class_310.method_1551(), -TopDownView.ZOOM_STEP);
            }
            while (topDownZoomOut.method_1436()) {
                if (topDown) TopDownView.zoom(class_310.method_1551(), TopDownView.ZOOM_STEP);
            }
            while (bombKey.method_1436()) {
                tryUseBomb(client);
            }
        });
    }

    /**
     * Checks on the client before asking the server: there must be a player, the timer must not be
     * running, and a bomb must be in the inventory.
     */
    private static void tryUseBomb(class_310 client) {
        if (client.field_1724 == null) return;
        if (bombEndTimeMs != 0 && System.currentTimeMillis() < bombEndTimeMs) return;
        if (hasBomb(client)) {
            ClientPlayNetworking.send(UseBombPayload.INSTANCE);
        }
    }

    private static boolean hasBomb(class_310 client) {
        // Looks through every inventory slot for any bomb item.
        var inv = client.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_7960() && stack.method_7909() == ModItems.BOMB) return true;
        }
        return false;
    }

    private static void renderBombTimer(class_332 guiGraphics) {
        if (bombEndTimeMs == 0) return;
        long remainingMs = bombEndTimeMs - System.currentTimeMillis();
        // Once the timer runs out it is set back to 0, so later frames and presses stop checking
        // at the first test.
        if (remainingMs <= 0) { bombEndTimeMs = 0; return; }
        // Rounds up, so 1200 ms left shows 2 and 1 ms left shows 1.
        int seconds = (int) Math.ceil(remainingMs / 1000.0);
        class_310 client = class_310.method_1551();
        // Skips drawing when there is no player or font, or when the HUD is hidden by the game
        // option.
        if (client.field_1724 == null || client.field_1772 == null || client.field_1690.field_1842) return;
        class_2561 text = class_2561.method_43470("Bomb: " + seconds);
        int w = guiGraphics.method_51421();
        int h = guiGraphics.method_51443();
        int color = 0xFFB0E0FF;
        // Draws the text centred across the screen, 44 pixels above the bottom.
        guiGraphics.method_27534(client.field_1772, text, w / 2, h - 44, color);
    }
}
