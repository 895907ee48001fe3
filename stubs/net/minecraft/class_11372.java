// Stand-in for the game's WriteView (class_11372): saved values kept under their keys (map-backed).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_11372 {
    private final Map<String, Object> data;

    public class_11372() {
        this(new LinkedHashMap<>());
    }

    class_11372(Map<String, Object> data) {
        this.data = data;
    }

    /** putByte */
    public void method_71462(String key, byte value) {
        data.put(key, value);
    }

    /** putDouble */
    public void method_71463(String key, double value) {
        data.put(key, value);
    }

    /** putFloat */
    public void method_71464(String key, float value) {
        data.put(key, value);
    }

    /** putInt */
    public void method_71465(String key, int value) {
        data.put(key, value);
    }

    /** putString */
    public void method_71469(String key, String value) {
        data.put(key, value);
    }

    /** putBoolean */
    public void method_71472(String key, boolean value) {
        data.put(key, value);
    }

    /** Stores any value (a stack, a compound...) as is. */
    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void remove(String key) {
        data.remove(key);
    }

    /** A nested view stored under the key (created or replaced). */
    public class_11372 child(String key) {
        Map<String, Object> m = new LinkedHashMap<>();
        data.put(key, m);
        return new class_11372(m);
    }

    /** Appends a new nested view to the list stored under the key. */
    @SuppressWarnings("unchecked")
    public class_11372 addToList(String key) {
        Object list = data.get(key);
        if (!(list instanceof List<?>)) {
            list = new ArrayList<Map<String, Object>>();
            data.put(key, list);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        ((List<Object>) list).add(m);
        return new class_11372(m);
    }

    /** The written data (live map; nested views are maps, lists are lists of maps). */
    public Map<String, Object> data() {
        return data;
    }

    /** A read view over what was written. */
    public class_11368 toReadView() {
        return new class_11368(data);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
