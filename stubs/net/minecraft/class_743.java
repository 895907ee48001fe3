// Stand-in for the game's KeyboardInput (class_743): fills the input from the option key bindings.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 settings;

    public class_743(class_315 settings) {
        this.settings = settings;
    }

    @Override
    public void method_3129() {
        field_54155 = new class_10185(
                settings.field_1894.method_1434(), settings.field_1881.method_1434(),
                settings.field_1913.method_1434(), settings.field_1849.method_1434(),
                settings.field_1903.method_1434(), settings.field_1832.method_1434(),
                settings.field_1867.method_1434());
        float strafe = axis(field_54155.comp_3161(), field_54155.comp_3162());
        float forward = axis(field_54155.comp_3159(), field_54155.comp_3160());
        field_55868 = new class_241(strafe, forward).method_35581();
    }

    private static float axis(boolean positive, boolean negative) {
        return positive == negative ? 0.0f : positive ? 1.0f : -1.0f;
    }
}
