package com.torrolin.cirnodanmaku.client;

import com.torrolin.cirnodanmaku.net.TopDownModePayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;

/**
 * Client-only third-person "top-down" view state: whether the mode is on, the view yaw,
 * the zoom offset, the optional fixed camera anchor and the free-camera pan.
 */
@Environment(EnvType.CLIENT)
public final class TopDownView {
    private TopDownView() {}

    private static final double DEFAULT_HEIGHT = 20.0;
    /** Zoom step in blocks. */
    public static final double ZOOM_STEP = 2.0;
    /** Free-camera pan speed (blocks/tick). */
    public static final double PAN_SPEED = 0.5;
    /** Smallest top-down height. */
    private static final double MIN_HEIGHT = 3.0;
    private static final double MAX_HEIGHT = 100.0;

    /**
     * Rotation step (degrees of yaw) for turning the top-down view. The yaw is always
     * snapped to multiples of 90°, so it only takes the cardinal values 0/90/180/270.
     */
    public static final float ROTATE_STEP = 90f;

    /** Whether the player is currently forced into the top-down view. */
    private static boolean enabled = false;
    /** The camera perspective to restore when top-down mode is turned off. */
    private static class_5498 previousCameraType = null;
    /** The view yaw (degrees), snapped to multiples of {@link #ROTATE_STEP}. */
    private static float viewYaw = 0f;
    /** Offset from the default height, adjusted by {@link #zoom}. */
    private static double zoomOffset = 0.0;

    /** Whether the camera is fixed at the anchor instead of following the player. */
    private static boolean locked = false;
    /** The fixed anchor (the player's position when locking) — world coordinates. */
    private static double lockX = 0, lockBaseY = 0, lockZ = 0;
    /** The free camera's position = {@code locked ? anchor : player} + {@code panX/Z}. */
    private static double panX = 0, panZ = 0;

    /** Whether top-down mode is currently active. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** The top-down view yaw (degrees). Snapped to 90° multiples. */
    public static float viewYaw() {
        return viewYaw;
    }

    /** Whether the camera is fixed at the anchor. */
    public static boolean isLocked() {
        return locked;
    }

    /** The fixed-anchor X. */
    public static double lockX() {
        return lockX;
    }

    /** The fixed-anchor base Y before zoom. */
    public static double lockBaseY() {
        return lockBaseY;
    }

    /** The fixed-anchor Z. */
    public static double lockZ() {
        return lockZ;
    }

    /** The free camera's X = {@code (locked ? anchorX : playerX) + panX}. */
    public static double cameraX(double playerX) {
        return (locked ? lockX : playerX) + panX;
    }

    /** The free camera's Z = {@code (locked ? anchorZ : playerZ) + panZ}. */
    public static double cameraZ(double playerZ) {
        return (locked ? lockZ : playerZ) + panZ;
    }

    /**
     * Pans the free camera by {@code right} / {@code up} blocks in the view plane,
     * relative to the current view yaw.
     */
    public static void pan(double right, double up) {
        double yr = Math.toRadians(viewYaw);
        // Derived from the yaw: at 0° a positive right moves the camera toward -X and a positive
        // up toward +Z; at 90° right moves toward -Z and up toward -X. The pan persists across
        // rotations, so the offset stays in world space.
        panX += right * -Math.cos(yr) + up * -Math.sin(yr);
        panZ += right * -Math.sin(yr) + up * Math.cos(yr);
    }

    /**
     * Toggles fixed-point mode: fixes the camera at the player's current position, or
     * resumes following the player. Only works while top-down mode is on.
     */
    public static boolean toggleLock(class_310 mc) {
        // With top-down off or no player, the state is left unchanged and the current value is
        // returned.
        if (!enabled || mc.field_1724 == null) return locked;
        locked = !locked;
        // The anchor is taken only when locking; unlocking keeps the old values but cameraX and
        // cameraZ ignore them while unlocked.
        if (locked) {
            lockX = mc.field_1724.method_23317();
            lockBaseY = mc.field_1724.method_23318();
            lockZ = mc.field_1724.method_23321();
        }
        mc.field_1724.method_7353(class_2561.method_43470(
                locked ? "⑨ 机位已固定（再按一次恢复跟随）" : "⑨ 机位恢复跟随玩家"), true);
        return locked;
    }

    /**
     * Changes the zoom offset by {@code delta} blocks, clamped so the height stays within
     * [{@link #MIN_HEIGHT}, {@link #MAX_HEIGHT}], and shows the resulting height and view radius.
     */
    public static void zoom(class_310 mc, double delta) {
        // Clamping the offset to the height bounds keeps repeated zooming from piling up an
        // offset that would need many steps to undo.
        zoomOffset = class_3532.method_15350(zoomOffset + delta, MIN_HEIGHT - DEFAULT_HEIGHT,
                MAX_HEIGHT - DEFAULT_HEIGHT);
        if (mc.field_1724 != null) {
            double height = currentHeight(mc);
            // The reported radius is the ground half-width seen at this height, e.g. height 20 at
            // FOV 70 gives 20 * tan(35°), about 14 blocks.
            double fovDeg = mc.field_1690.method_41808().method_41753();
            double radius = height * Math.tan(Math.toRadians(fovDeg) / 2.0);
            mc.field_1724.method_7353(class_2561.method_43470(String.format(
                    "⑨ 俯视高度: %.0f 格（视野半径约 %.0f 格）", height, radius)), true);
        }
    }

    /**
     * Turns the top-down view by {@code degrees}, snapping the result to the nearest
     * {@link #ROTATE_STEP} multiple so the view always ends on a cardinal direction.
     */
    public static void rotate(float degrees) {
        viewYaw = cardinal(viewYaw + degrees);
    }

    /** Snaps a yaw to the nearest multiple of {@link #ROTATE_STEP}, normalized to [0, 360). */
    private static float cardinal(float yaw) {
        // Math.round on a float returns an int, so the product is an exact multiple of 90, e.g.
        // 134° gives 1*90 = 90 and 136° gives 2*90 = 180.
        float snapped = Math.round(yaw / ROTATE_STEP) * ROTATE_STEP;
        // Java's % keeps the sign of the dividend, so -90 stays -90 here and the next step lifts
        // it to 270; 360 becomes 0.
        float normalized = snapped % 360f;
        if (normalized < 0) {
            normalized += 360f;
        }
        return normalized;
    }

    /**
     * Toggles top-down mode. On forces the third-person back view; off restores the
     * previous perspective. Returns the new state.
     */
    public static boolean toggle(class_310 mc) {
        // Without a player nothing changes, so no perspective is saved and no sync is sent.
        if (mc.field_1724 == null) return enabled;
        enabled = !enabled;
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(enabled ? "⑨ 俯视视角：开" : "⑨ 俯视视角：关"), true);
        }

        if (enabled) {
            // Initialize the view to the player's current orientation, snapped to the
            // nearest 90° cardinal.
            viewYaw = cardinal(mc.field_1724.method_36454());
            // Reset transient state so a fresh entry never starts locked, zoomed or panned.
            locked = false;
            zoomOffset = 0.0;
            panX = 0.0;
            panZ = 0.0;
            // The perspective is saved before it is overwritten so that turning off or reset can
            // restore it.
            previousCameraType = mc.field_1690.method_31044();
            mc.field_1690.method_31043(class_5498.field_26665);
        } else {
            // Zero the horizontal momentum, keeping the vertical one.
            if (mc.field_1724 != null) {
                class_243 v = mc.field_1724.method_18798();
                mc.field_1724.method_18800(0.0, v.field_1351, 0.0);
            }
            // The saved perspective is cleared after restoring so that a later reset cannot apply
            // it a second time.
            if (previousCameraType != null) {
                mc.field_1690.method_31043(previousCameraType);
                previousCameraType = null;
            }
            locked = false;
            zoomOffset = 0.0;    // re-anchor the next entry at the default top-down height
            panX = 0.0;
            panZ = 0.0;
        }
        // This is sent on both transitions so the server sees every change of the flag.
        syncToServer(); // tell the server the new mode
        return enabled;
    }

    /**
     * Sends the current top-down state to the server, if it registered the payload type —
     * otherwise {@code canSend} is false and this is a no-op.
     */
    public static void syncToServer() {
        if (ClientPlayNetworking.canSend(TopDownModePayload.TYPE)) {
            ClientPlayNetworking.send(new TopDownModePayload(enabled));
        }
    }

    /** Clears all top-down state, restoring the previous perspective if one was saved. */
    public static void reset(class_310 mc) {
        // Unlike toggle, this neither needs a player nor sends a sync, and it leaves viewYaw as it
        // is.
        if (previousCameraType != null) {
            mc.field_1690.method_31043(previousCameraType);
        }
        enabled = false;
        previousCameraType = null;
        locked = false;
        zoomOffset = 0.0;
        panX = 0.0;
        panZ = 0.0;
    }

    /**
     * The effective top-down camera height: {@link #DEFAULT_HEIGHT} plus the zoom offset,
     * clamped to [{@link #MIN_HEIGHT}, {@link #MAX_HEIGHT}].
     */
    public static double currentHeight(class_310 mc) {
        return class_3532.method_15350(DEFAULT_HEIGHT + zoomOffset, MIN_HEIGHT, MAX_HEIGHT);
    }
}
