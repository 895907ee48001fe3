// Stand-in for the game's camera render state (class_12075): the camera's orientation for a frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    /** camera orientation; rotates the +X/+Y/-Z screen axes into the world */
    public final Quaternionf field_63081 = new Quaternionf();
    /** camera position */
    public class_243 pos = class_243.field_1353;
}
