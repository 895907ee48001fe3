// Stand-in for the game's entity hitbox debug renderer (class_12155): draws an entity's box as gizmo lines.
package net.minecraft;

public class class_12155 {
    /** Draws one entity's hitbox, moved to its interpolated position. */
    public void method_75432(class_1297 entity, float partialTicks, boolean showColliders) {
        class_243 shift = entity.method_30950(partialTicks).method_1020(entity.method_73189());
        class_238 b = entity.method_5829();
        double[] xs = {b.field_1323 + shift.field_1352, b.field_1320 + shift.field_1352};
        double[] ys = {b.field_1322 + shift.field_1351, b.field_1325 + shift.field_1351};
        double[] zs = {b.field_1321 + shift.field_1350, b.field_1324 + shift.field_1350};
        int color = showColliders ? 0xFFFFFF00 : 0xFFFFFFFF;
        // The twelve edges: each pair of corners that differ in exactly one axis.
        for (int i = 0; i < 8; i++) {
            for (int axis = 0; axis < 3; axis++) {
                int j = i | (1 << axis);
                if (j == i) continue;
                class_12180.method_75546(corner(xs, ys, zs, i), corner(xs, ys, zs, j), color, 1.0f);
            }
        }
    }

    private static class_243 corner(double[] xs, double[] ys, double[] zs, int i) {
        return new class_243(xs[i & 1], ys[(i >> 1) & 1], zs[(i >> 2) & 1]);
    }
}
