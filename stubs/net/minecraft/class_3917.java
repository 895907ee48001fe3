// Stand-in for the game's ScreenHandlerType (class_3917): how to build a menu of this type.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    public class_3917(class_3918<T> factory, class_7699 requiredFeatures) {
        this.factory = factory;
    }

    /** The client-side menu for a sync id. */
    public T create(int syncId, class_1661 inventory) {
        return factory.create(syncId, inventory);
    }

    // Stand-in for ScreenHandlerType.Factory (class_3918).
    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
