// Stand-in for the game's BlockState (class_2680): a block plus one value per property; states are shared instances.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** isAir */
    public boolean method_26215() {
        return block.field_23155.air;
    }

    /** isOpaque */
    public boolean method_26225() {
        return block.field_23155.opaque;
    }

    /** isFullCube: no shapes here, so every block with collision is a full cube. */
    public boolean method_26234(class_1937 world, class_2338 pos) {
        // The world and position are ignored here, whereas the game tests the block's collision
        // shape at that position.
        return block.field_23155.collidable;
    }

    /** isReplaceable */
    public boolean method_45474() {
        return block.field_23155.replaceable;
    }

    /** get */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.method_11902().cast(value);
    }

    /** with: the shared state differing only in this property. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // Finds the result by its whole value map in the owner's state manager, where the game
        // reads a precomputed neighbour table; both return the one shared instance.
        return block.method_9595().getState(changed);
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + e.getValue())
                .collect(Collectors.joining(","));
        return "Block{" + block + "}" + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
