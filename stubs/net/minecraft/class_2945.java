// Stand-in for the game's DataTracker (class_2945): typed per-entity values whose set notifies the entity.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final class_1297 owner;
    private final Entry<?>[] entries;

    private class_2945(class_1297 owner, Entry<?>[] entries) {
        this.owner = owner;
        this.entries = entries;
    }

    /** registerData: the next id after the ids of the class (or its nearest registered superclass). */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        synchronized (LAST_IDS) {
            int id;
            if (LAST_IDS.containsKey(entityClass)) {
                id = LAST_IDS.get(entityClass) + 1;
            } else {
                id = 0;
                for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_IDS.containsKey(c)) {
                        id = LAST_IDS.get(c) + 1;
                        break;
                    }
                }
            }
            // No id cap here; the game rejects ids above 254.
            LAST_IDS.put(entityClass, id);
            return new class_2940<>(id, handler);
        }
    }

    private <T> Entry<T> entry(class_2940<T> key) {
        int id = key.comp_2327();
        @SuppressWarnings("unchecked")
        Entry<T> e = id < entries.length ? (Entry<T>) entries[id] : null;
        if (e == null || e.key != key) {
            throw new IllegalArgumentException("Unknown data key " + key + " for " + owner.getClass().getSimpleName());
        }
        return e;
    }

    /** get */
    public <T> T method_12789(class_2940<T> key) {
        return entry(key).value;
    }

    /** set: stores the value and, when it changed, calls the entity's onTrackedDataSet. */
    public <T> void method_12778(class_2940<T> key, T value) {
        method_49743(key, value, false);
    }

    /** set with force: notifies even when the value is equal. */
    public <T> void method_49743(class_2940<T> key, T value, boolean force) {
        Entry<T> e = entry(key);
        if (force || !Objects.equals(value, e.value)) {
            // Nothing is marked dirty for syncing, unlike the game's set.
            e.value = value;
            owner.method_5674(key);
        }
    }

    private static final class Entry<T> {
        final class_2940<T> key;
        T value;

        Entry(class_2940<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    /** A value as sent over the network: id, type and a copy of the value. */
    public record class_7834<T>(int id, class_2941<T> handler, T value) {
    }

    /** Builder: collects the initial values an entity adds in initDataTracker. */
    public static class class_9222 {
        private final class_1297 owner;
        private final Map<Integer, Entry<?>> entries = new HashMap<>();

        public class_9222(class_1297 owner) {
            this.owner = owner;
        }

        /** add */
        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            if (entries.containsKey(key.comp_2327())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.comp_2327() + "!");
            }
            entries.put(key.comp_2327(), new Entry<>(key, value));
            return this;
        }

        /** build */
        public class_2945 method_56914() {
            int size = entries.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Entry<?>[] array = new Entry<?>[size];
            entries.forEach((id, e) -> array[id] = e);
            return new class_2945(owner, array);
        }
    }
}
