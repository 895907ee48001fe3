// Stand-in for the game's MapColor (class_3620): a map color id and its RGB value.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16000 = new class_3620(0, 0);
    public static final class_3620 field_16023 = new class_3620(11, 0x707070);
    public static final class_3620 field_15984 = new class_3620(25, 0x334CB2);

    public final int field_16021;
    public final int field_16011;

    private class_3620(int id, int color) {
        this.field_16021 = id;
        this.field_16011 = color;
    }
}
