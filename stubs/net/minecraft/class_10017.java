// Stand-in for the game's EntityRenderState (class_10017): what a renderer copies off an entity per frame.
package net.minecraft;

public class class_10017 {
    /** interpolated position */
    public double field_53325;
    public double field_53326;
    public double field_53327;
    /** age in ticks plus the partial tick */
    public float field_53328;
    /** invisible: renderers skip drawing */
    public boolean field_53333;
}
