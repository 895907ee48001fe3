// Stand-in for the game's BlockEntity (class_2586): type, position, cached state, world and saved data.
package net.minecraft;

public abstract class class_2586 {
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    protected class_1937 field_11863;
    protected boolean field_11865;
    private int dirtyCount;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        if (!type.method_20526(state)) {
            throw new IllegalStateException("Invalid block entity state " + state + " for its type");
        }
        this.field_11867 = pos;
        this.cachedState = state;
    }

    /** getPos */
    public class_2338 method_11016() {
        return field_11867;
    }

    /** getCachedState */
    public class_2680 method_11010() {
        return cachedState;
    }

    /** setCachedState */
    public void method_31664(class_2680 state) {
        this.cachedState = state;
    }

    /** getWorld */
    public class_1937 method_10997() {
        return field_11863;
    }

    /** setWorld */
    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    /** markDirty: counted, so callers can see a change was reported. */
    public void method_5431() {
        // Only counts the call; the game's markDirty also tells the world, so neighbours and
        // comparators update.
        dirtyCount++;
    }

    public int getDirtyCount() {
        return dirtyCount;
    }

    /** isRemoved */
    public boolean method_11015() {
        return field_11865;
    }

    /** markRemoved */
    public void method_11012() {
        field_11865 = true;
    }

    /** cancelRemoval */
    public void method_10996() {
        field_11865 = false;
    }

    /** onBlockReplaced: the world calls this before dropping the entity when its block changes. */
    public void method_66473(class_2338 pos, class_2680 oldState) {
    }

    /** writeData */
    protected void method_11007(class_11372 view) {
    }

    /** readData */
    protected void method_11014(class_11368 view) {
    }

    /** read: loads saved data into this entity. */
    public final void method_58690(class_11368 view) {
        method_11014(view);
    }

    /** writeDataWithoutId: saves this entity's data. */
    public final void method_71403(class_11372 view) {
        method_11007(view);
    }
}
