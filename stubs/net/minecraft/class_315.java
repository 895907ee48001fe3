// Stand-in for the game's GameOptions (class_315): movement keys, perspective, fov, hud hidden.
package net.minecraft;

import java.util.List;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    /** forward, back, left, right */
    public final class_304 field_1894 = key("key.forward", GLFW.GLFW_KEY_W);
    public final class_304 field_1881 = key("key.back", GLFW.GLFW_KEY_S);
    public final class_304 field_1913 = key("key.left", GLFW.GLFW_KEY_A);
    public final class_304 field_1849 = key("key.right", GLFW.GLFW_KEY_D);
    /** jump, sneak, sprint */
    public final class_304 field_1903 = key("key.jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1832 = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final class_304 field_1867 = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
    /** hudHidden (F1) */
    public boolean field_1842;

    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70);
    private class_5498 perspective = class_5498.field_26664;

    private static class_304 key(String name, int code) {
        return new class_304(name, code, class_304.class_11900.MOVEMENT);
    }

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    /** setPerspective */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** getFov: field of view in degrees */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** The game's own key bindings held here. */
    public List<class_304> keys() {
        return List.of(field_1894, field_1881, field_1913, field_1849, field_1903, field_1832, field_1867);
    }
}
