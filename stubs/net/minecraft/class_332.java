// Stand-in for the game's DrawContext (class_332): records fills, texts, items and tooltips in gui pixels.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class class_332 {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public record Text(String text, int x, int y, int color, boolean shadow) {}

    public record Item(class_1799 stack, int x, int y) {}

    public record Tooltip(String text, int x, int y) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Tooltip> tooltips = new ArrayList<>();

    private final int width;
    private final int height;
    private final Deque<int[]> offsets = new ArrayDeque<>();
    private int dx;
    private int dy;

    /** A context for a gui of the given scaled size. */
    public class_332(int scaledWidth, int scaledHeight) {
        this.width = scaledWidth;
        this.height = scaledHeight;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return width;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return height;
    }

    /** Moves later draws by (x, y) until the matching pop. */
    public void pushOffset(int x, int y) {
        offsets.push(new int[] {dx, dy});
        dx += x;
        dy += y;
    }

    public void popOffset() {
        int[] o = offsets.pop();
        dx = o[0];
        dy = o[1];
    }

    /** fill: an ARGB rectangle; the corners may come in any order */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2) + dx, Math.min(y1, y2) + dy,
                Math.max(x1, x2) + dx, Math.max(y1, y2) + dy, color));
    }

    /** drawText; a colour with zero alpha draws nothing */
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return;
        texts.add(new Text(text.getString(), x + dx, y + dy, color, shadow));
    }

    /** drawCenteredTextWithShadow: centred on x */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) items.add(new Item(stack, x + dx, y + dy));
    }

    /** drawTooltip */
    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        tooltips.add(new Tooltip(text.getString(), x + dx, y + dy));
    }
}
