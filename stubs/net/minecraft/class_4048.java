// Stand-in for the game's EntityDimensions (class_4048): width and height of an entity's box.
package net.minecraft;

public final class class_4048 {
    private final float width;
    private final float height;
    private final boolean fixed;

    private class_4048(float width, float height, boolean fixed) {
        this.width = width;
        this.height = height;
        this.fixed = fixed;
    }

    /** fixed: dimensions that do not scale. */
    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height, true);
    }

    /** changing: dimensions that scale. */
    public static class_4048 method_18384(float width, float height) {
        return new class_4048(width, height, false);
    }

    /** height */
    public float comp_2186() {
        return height;
    }

    public boolean fixed() {
        return fixed;
    }

    /** The box at a position: centred on x/z, standing on y. */
    public class_238 method_30757(class_243 pos) {
        double h = width / 2.0;
        return new class_238(pos.field_1352 - h, pos.field_1351, pos.field_1350 - h,
                pos.field_1352 + h, pos.field_1351 + height, pos.field_1350 + h);
    }

    @Override
    public String toString() {
        return "EntityDimensions[" + width + "x" + height + (fixed ? ", fixed" : "") + "]";
    }
}
