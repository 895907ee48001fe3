// Stand-in for the game's HandledScreens (class_3929): the screen factory of each menu type.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new LinkedHashMap<>();

    private class_3929() {}

    /** register */
    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type,
            class_3930<M, U> provider) {
        // putIfAbsent keeps the first provider; the game puts the new one in before throwing.
        if (PROVIDERS.putIfAbsent(type, provider) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    public static Map<class_3917<?>, class_3930<?, ?>> providers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }

    /** Builds the registered screen for a menu of the given type. */
    @SuppressWarnings("unchecked")
    public static <M extends class_1703> class_437 create(class_3917<?> type, M handler, class_1661 inventory,
            class_2561 title) {
        class_3930<M, ?> provider = (class_3930<M, ?>) PROVIDERS.get(type);
        // This stub throws where the game logs a warning and opens no screen.
        if (provider == null) throw new IllegalStateException("No screen registered for " + type);
        return provider.method_17543(handler, inventory, title);
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U method_17543(T handler, class_1661 inventory, class_2561 title);
    }
}
