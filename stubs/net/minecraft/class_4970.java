// Stand-in for the game's AbstractBlock (class_4970): block settings and the use hooks blocks override.
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    /** onUse: using the block with no item action; plain blocks pass. */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        return class_1269.field_5811;
    }

    /** onUseWithItem: plain blocks hand over to onUse. */
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_52423;
    }

    // Stand-in for AbstractBlock.Settings (class_2251).
    public static class class_2251 {
        class_5321<class_2248> registryKey;
        class_3620 mapColor = class_3620.field_16000;
        float hardness;
        float resistance;
        class_2498 soundGroup = class_2498.field_11544;
        ToIntFunction<class_2680> luminance = state -> 0;
        boolean opaque = true;
        boolean collidable = true;
        boolean air;
        boolean replaceable;

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_63500(class_5321<class_2248> key) {
            this.registryKey = key;
            return this;
        }

        public class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        /** strength(hardness and resistance) */
        public class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        /** strength(hardness, resistance) */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            this.soundGroup = sounds;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        /** noCollision: also not opaque. */
        public class_2251 method_9634() {
            this.collidable = false;
            this.opaque = false;
            return this;
        }

        /** air */
        public class_2251 method_26250() {
            this.air = true;
            return this;
        }

        /** replaceable */
        public class_2251 method_51371() {
            this.replaceable = true;
            return this;
        }

        public class_5321<class_2248> getRegistryKey() {
            return registryKey;
        }
    }
}
