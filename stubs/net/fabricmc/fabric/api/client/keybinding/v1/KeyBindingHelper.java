// Stand-in for Fabric API's KeyBindingHelper: keeps the mod's key bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 k : REGISTERED) {
            // Both cases share one message here; Fabric gives an equal-id clash its own.
            if (k == keyBinding || k.getTranslationKey().equals(keyBinding.getTranslationKey())) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: "
                        + keyBinding.getTranslationKey());
            }
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** Every registered binding, in registration order. */
    public static List<class_304> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
