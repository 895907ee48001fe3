// Stand-in for the game's Registry (class_2378): an ordered id/key <-> value map.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_5321<T>> keyOf = new IdentityHashMap<>();
    private final List<T> byRawId = new ArrayList<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        return method_39197(registry, class_5321.method_29179(registry.key, id), value);
    }

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        registry.add(key, value);
        return value;
    }

    /**
     * Registries here never freeze, unlike the game's, which reject new entries once frozen.
     */
    private void add(class_5321<T> entryKey, T value) {
        if (!entryKey.registryId().equals(key.method_29177())) {
            throw new IllegalArgumentException(entryKey + " does not belong to registry " + key.method_29177());
        }
        class_2960 id = entryKey.method_29177();
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.method_29177());
        }
        if (keyOf.containsKey(value)) {
            throw new IllegalStateException("Value already registered as " + keyOf.get(value).method_29177());
        }
        byId.put(id, value);
        keyOf.put(value, entryKey);
        byRawId.add(value);
    }

    public class_5321<? extends class_2378<T>> getKey() {
        return key;
    }

    /** Value registered under the id, or null. */
    public T get(class_2960 id) {
        // Always null for an unknown id here, while the game's defaulted registries, such as the
        // block one, return their default entry.
        return byId.get(id);
    }

    public T get(class_5321<T> entryKey) {
        return entryKey.registryId().equals(key.method_29177()) ? byId.get(entryKey.method_29177()) : null;
    }

    /** Id the value was registered under, or null. */
    public class_2960 getId(T value) {
        class_5321<T> k = keyOf.get(value);
        return k == null ? null : k.method_29177();
    }

    public Set<class_2960> getIds() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        return byRawId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byRawId).iterator();
    }
}
