// Stand-in for the game's TooltipDisplayComponent (class_10712): which tooltip parts are shown.
package net.minecraft;

/**
 * This stub keeps no hidden-components set, unlike the game's.
 */
public final class class_10712 {
    public static final class_10712 field_56318 = new class_10712(false);

    private final boolean hideTooltip;

    public class_10712(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    public boolean hideTooltip() {
        return hideTooltip;
    }
}
