// Stand-in for the game's RenderTickCounter (class_9779): the partial tick of the frame being drawn.
package net.minecraft;

public class class_9779 {
    private float tickDelta;

    /** getTickDelta(ignoreFreeze) */
    public float method_60637(boolean ignoreFreeze) {
        // ignoreFreeze is ignored here, unlike the game's counter.
        return tickDelta;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }
}
