// Stand-in for the game's Window (class_1041): framebuffer size and gui scale.
package net.minecraft;

public class class_1041 {
    private int width;
    private int height;
    private int scale;

    public class_1041(int width, int height, int scale) {
        resize(width, height, scale);
    }

    public void resize(int width, int height, int scale) {
        if (width <= 0 || height <= 0 || scale <= 0) throw new IllegalArgumentException("bad window size");
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return width;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return height;
    }

    /** gui width: the framebuffer width over the gui scale, rounded up */
    public int scaledWidth() {
        return (width + scale - 1) / scale;
    }

    public int scaledHeight() {
        return (height + scale - 1) / scale;
    }

    public int scale() {
        return scale;
    }
}
