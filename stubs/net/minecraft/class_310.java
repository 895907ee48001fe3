// Stand-in for the game's MinecraftClient (class_310): the one client, its player, world, options and renderers.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** gameRenderer */
    public final class_757 field_1773;
    /** the open screen, or null */
    public class_437 currentScreen;

    private final class_1041 window;
    private final class_9779 tickCounter = new class_9779();
    private final class_1144 soundManager = new class_1144();

    /** Creates the client; it becomes the instance method_1551 returns. */
    public class_310(int framebufferWidth, int framebufferHeight, int guiScale) {
        this.window = new class_1041(framebufferWidth, framebufferHeight, guiScale);
        this.field_1773 = new class_757(this);
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getRenderTickCounter */
    public class_9779 method_61966() {
        return tickCounter;
    }

    public class_1144 soundManager() {
        return soundManager;
    }

    /** Opens a screen at the window's gui size (null closes it). */
    public void setScreen(class_437 screen) {
        // The old screen gets no removed() call here, unlike the game's setScreen.
        currentScreen = screen;
        if (screen != null) screen.init(this, window.scaledWidth(), window.scaledHeight());
    }
}
