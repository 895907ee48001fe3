// Stand-in for the game's EntityType (class_1299): factory, spawn group, dimensions and registry key of an entity kind.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final class_4048 dimensions;
    private final class_5321<class_1299<?>> key;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions, int maxTrackingRange,
            int trackingTickInterval, class_5321<class_1299<?>> key) {
        // Factory, spawn group and tracking values are dropped here; the game's EntityType keeps
        // them.
        this.dimensions = dimensions;
        this.key = key;
    }

    /** getDimensions */
    public class_4048 method_18386() {
        return dimensions;
    }

    /** The key the type was built with (e.g. cirnodanmaku:danmaku). */
    public class_5321<class_1299<?>> key() {
        return key;
    }

    /** The id the type was built with, as text. */
    public String id() {
        return key == null ? "?" : key.method_29177().toString();
    }

    @Override
    public String toString() {
        return "EntityType[" + id() + "]";
    }

    /** EntityFactory: how a type makes its entities. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Builder */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private class_4048 dimensions = class_4048.method_18384(0.6F, 1.8F);
        private int maxTrackingRange = 5;
        private int trackingTickInterval = 3;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        /** create */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        /** dimensions */
        public class_1300<T> method_17687(float width, float height) {
            this.dimensions = class_4048.method_18384(width, height);
            return this;
        }

        /** maxTrackingRange */
        public class_1300<T> method_27299(int range) {
            this.maxTrackingRange = range;
            return this;
        }

        /** trackingTickInterval */
        public class_1300<T> method_27300(int interval) {
            this.trackingTickInterval = interval;
            return this;
        }

        /** build */
        public class_1299<T> method_5905(class_5321<class_1299<?>> key) {
            return new class_1299<>(factory, spawnGroup, dimensions, maxTrackingRange, trackingTickInterval, key);
        }
    }
}
