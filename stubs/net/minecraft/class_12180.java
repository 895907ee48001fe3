// Stand-in for the game's debug gizmos (class_12180): lines queued for the debug overlay, recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_12180 {
    /** One queued line. */
    public static final class Line {
        public final class_243 from;
        public final class_243 to;
        public final int color;
        public final float width;
        /** set by the zero-argument switch the callers chain onto a line (its meaning is not named by them) */
        public boolean flagged;

        Line(class_243 from, class_243 to, int color, float width) {
            this.from = from;
            this.to = to;
            this.color = color;
            this.width = width;
        }

        public Line method_75533() {
            flagged = true;
            return this;
        }
    }

    /** Lines queued since the last clear. */
    public static final List<Line> LINES = new ArrayList<>();

    private class_12180() {}

    /** line(from, to, argb colour, width) */
    public static Line method_75546(class_243 from, class_243 to, int color, float width) {
        Line line = new Line(from, to, color, width);
        LINES.add(line);
        return line;
    }
}
