// Stand-in for the game's AbstractSoundInstance (class_1102): id, position, relative flag, attenuation.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    /** id */
    protected final class_2960 field_5448;
    protected final class_3419 category;
    /** x, y, z */
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    /** relative: position is an offset from the listener */
    protected boolean field_18936;
    /** attenuationType */
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;

    protected class_1102(class_2960 id, class_3419 category) {
        this.field_5448 = id;
        this.category = category;
    }

    @Override
    public class_1146 method_4783(class_1144 soundManager) {
        // This stub picks no sound from the set, unlike the game, which also stores one.
        return soundManager.get(field_5448);
    }

    public class_2960 id() {
        return field_5448;
    }

    public class_3419 category() {
        return category;
    }

    public double x() {
        return field_5439;
    }

    public double y() {
        return field_5450;
    }

    public double z() {
        return field_5449;
    }

    public boolean relative() {
        return field_18936;
    }

    public class_1113.class_1114 attenuation() {
        return field_5440;
    }
}
