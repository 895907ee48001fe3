// Stand-in for the game's Screen (class_437): title, font and the gui size it was opened at.
package net.minecraft;

public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** textRenderer */
    protected class_327 field_22793;
    protected class_310 client;
    public int width;
    public int height;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Opens the screen at a gui size. */
    public void init(class_310 client, int width, int height) {
        this.client = client;
        this.field_22793 = client.field_1772;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    /** render */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
    }
}
