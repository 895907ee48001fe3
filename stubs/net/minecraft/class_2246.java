// Stand-in for the game's Blocks (class_2246): AIR and one plain full opaque block.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", class_4970.class_2251.method_9637()
            .method_9634().method_26250().method_51371());
    /**
     * Unlike the game's stone, this one does not require a tool.
     */
    public static final class_2248 field_10340 = register("stone", class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16023).method_9629(1.5F, 6.0F).method_9626(class_2498.field_11544));

    private class_2246() {
    }

    private static class_2248 register(String name, class_4970.class_2251 settings) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, class_2960.method_60656(name));
        return class_2378.method_39197(class_7923.field_41175, key, new class_2248(settings.method_63500(key)));
    }
}
