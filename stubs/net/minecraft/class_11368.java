// Stand-in for the game's ReadView (class_11368): typed getters with defaults over saved values.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Unlike the game's ReadView, which is an interface, this stub is a class that reads straight from
 * the map it is given, so later changes to that map show through its getters.
 */
public class class_11368 {
    private final Map<String, Object> data;

    public class_11368(Map<String, Object> data) {
        this.data = data;
    }

    public static class_11368 empty() {
        return new class_11368(new LinkedHashMap<>());
    }

    private Number number(String key) {
        return data.get(key) instanceof Number n ? n : null;
    }

    /** getByte */
    public byte method_71421(String key, byte fallback) {
        Number n = number(key);
        return n == null ? fallback : n.byteValue();
    }

    /** getDouble */
    public double method_71422(String key, double fallback) {
        Number n = number(key);
        return n == null ? fallback : n.doubleValue();
    }

    /** getFloat */
    public float method_71423(String key, float fallback) {
        Number n = number(key);
        return n == null ? fallback : n.floatValue();
    }

    /** getInt */
    public int method_71424(String key, int fallback) {
        Number n = number(key);
        return n == null ? fallback : n.intValue();
    }

    public long getLong(String key, long fallback) {
        Number n = number(key);
        return n == null ? fallback : n.longValue();
    }

    /** getString */
    public String method_71428(String key, String fallback) {
        return data.get(key) instanceof String s ? s : fallback;
    }

    /** getBoolean */
    public boolean method_71433(String key, boolean fallback) {
        Object v = data.get(key);
        if (v instanceof Boolean b) return b;
        if (v instanceof Number n) return n.intValue() != 0;
        return fallback;
    }

    /** getOptionalString */
    public Optional<String> method_71441(String key) {
        return data.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public boolean contains(String key) {
        return data.containsKey(key);
    }

    /** Any stored value as is. */
    public Optional<Object> get(String key) {
        return Optional.ofNullable(data.get(key));
    }

    @SuppressWarnings("unchecked")
    public Optional<class_11368> child(String key) {
        return data.get(key) instanceof Map<?, ?> m ? Optional.of(new class_11368((Map<String, Object>) m)) : Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public List<class_11368> childList(String key) {
        List<class_11368> out = new ArrayList<>();
        if (data.get(key) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) out.add(new class_11368((Map<String, Object>) m));
            }
        }
        return out;
    }

    public Map<String, Object> data() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
