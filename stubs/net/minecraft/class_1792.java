// Stand-in for the game's Item (class_1792): settings, translation key and the hooks items override.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    /** Block -> its block item, filled by class_1747. */
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    private final class_5321<class_1792> registryKey;
    private final String translationKey;
    private final int maxCount;

    public class_1792(class_1793 settings) {
        if (settings.registryKey == null) {
            throw new NullPointerException("Item id not set");
        }
        this.registryKey = settings.registryKey;
        class_2960 id = settings.registryKey.method_29177();
        String prefix = settings.blockPrefixed ? "block" : "item";
        this.translationKey = prefix + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        this.maxCount = settings.maxCount;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_5321<class_1792> getRegistryKey() {
        return registryKey;
    }

    /** getTranslationKey */
    public String method_7876() {
        return translationKey;
    }

    /** getMaxCount */
    public int method_7882() {
        return maxCount;
    }

    /** use: plain items do nothing. */
    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** useOnBlock: plain items do nothing. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** getName(stack) */
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(translationKey);
    }

    /** appendTooltip */
    public void method_67187(class_1799 stack, class_9635 context, class_10712 display,
                             Consumer<class_2561> tooltip, class_1836 type) {
    }

    /** hasGlint */
    public boolean method_7886(class_1799 stack) {
        // Always false in this stub, while the game's item glints when the stack has enchantments
        // or a glint-override component.
        return false;
    }

    @Override
    public String toString() {
        return registryKey.method_29177().toString();
    }

    // Stand-in for Item.Settings (class_1793).
    public static class class_1793 {
        private class_5321<class_1792> registryKey;
        private boolean blockPrefixed;
        private int maxCount = 64;
        /**
         * The rarity is stored but never passed to the item, unlike the game, where it becomes the
         * stack's rarity component.
         */
        private class_1814 rarity = class_1814.field_8906;

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.registryKey = key;
            return this;
        }

        public class_1793 method_63685() {
            this.blockPrefixed = true;
            return this;
        }

        public class_1793 method_7889(int count) {
            if (count < 1 || count > 99) throw new IllegalArgumentException("max count " + count);
            this.maxCount = count;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }
    }

    // Stand-in for Item.TooltipContext (class_9635).
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}
