// Stand-in for the game's PlayerMoveC2SPacket (class_2828): a client's reported position and look.
package net.minecraft;

public class class_2828 implements class_2596<Object> {
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final boolean onGround;
    private final boolean changePosition;
    private final boolean changeLook;

    public class_2828(double x, double y, double z, float yaw, float pitch, boolean onGround,
            boolean changePosition, boolean changeLook) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
        this.changePosition = changePosition;
        this.changeLook = changeLook;
    }

    /** Position and look. */
    public static class_2828 full(double x, double y, double z, float yaw, float pitch, boolean onGround) {
        return new class_2828(x, y, z, yaw, pitch, onGround, true, true);
    }

    /** getX, falling back to the current value when the packet carries no position. */
    public double method_12269(double current) {
        return changePosition ? x : current;
    }

    public double method_12268(double current) {
        return changePosition ? y : current;
    }

    public double method_12274(double current) {
        return changePosition ? z : current;
    }

    public float method_12271(float current) {
        return changeLook ? yaw : current;
    }

    public float method_12270(float current) {
        return changeLook ? pitch : current;
    }

    public boolean onGround() {
        return onGround;
    }
}
