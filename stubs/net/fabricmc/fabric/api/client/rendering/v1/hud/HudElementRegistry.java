// Stand-in for Fabric API's HudElementRegistry: HUD elements by id, in draw order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /** Adds an element drawn after all others. */
    public static void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.containsKey(id)) throw new IllegalArgumentException("Duplicate HUD element id " + id);
        ELEMENTS.put(id, element);
    }

    /** Elements in draw order. */
    public static Map<class_2960, HudElement> elements() {
        return Collections.unmodifiableMap(ELEMENTS);
    }
}
