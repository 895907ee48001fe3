// Stand-in for the game's TextRenderer (class_327): a fixed-width font metric.
package net.minecraft;

public class class_327 {
    /** line height */
    public final int fontHeight = 9;
    /** advance per character, glyph plus one pixel of spacing */
    public static final int CHAR_WIDTH = 6;

    public int width(class_2561 text) {
        return width(text.getString());
    }

    public int width(String s) {
        return s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }
}
