// Stand-in for the game's TrackedData (class_2940): a data tracker key (id + value type).
package net.minecraft;

public final class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    public class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    /** getId */
    public int comp_2327() {
        return id;
    }

    @Override
    public String toString() {
        return "TrackedData[" + id + ", " + handler + "]";
    }
}
