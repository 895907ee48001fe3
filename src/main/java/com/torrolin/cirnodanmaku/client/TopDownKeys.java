/*
 * Registers the four arrow-key bindings used to move in the top-down view, in the mod's shared key
 * category, and reports whether each is held down right now. The movement checks answer false
 * until register() has run.
 */
package com.torrolin.cirnodanmaku.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class TopDownKeys {

    private static class_304 moveUp;
    private static class_304 moveDown;
    private static class_304 moveLeft;
    private static class_304 moveRight;

    private TopDownKeys() {
    }

    public static void register() {
        moveUp = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_move_up", GLFW.GLFW_KEY_UP, CirnoDanmakuClient.KEY_CATEGORY));
        moveDown = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_move_down", GLFW.GLFW_KEY_DOWN, CirnoDanmakuClient.KEY_CATEGORY));
        moveLeft = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_move_left", GLFW.GLFW_KEY_LEFT, CirnoDanmakuClient.KEY_CATEGORY));
        moveRight = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cirnodanmaku.topdown_move_right", GLFW.GLFW_KEY_RIGHT, CirnoDanmakuClient.KEY_CATEGORY));
    }

    /**
     * Reports whether the key is held right now, unlike the press queue drained in
     * CirnoDanmakuClient.
     */
    public static boolean isUp() {
        return moveUp != null && moveUp.method_1434();
    }

    public static boolean isDown() {
        return moveDown != null && moveDown.method_1434();
    }

    public static boolean isLeft() {
        return moveLeft != null && moveLeft.method_1434();
    }

    public static boolean isRight() {
        return moveRight != null && moveRight.method_1434();
    }
}
