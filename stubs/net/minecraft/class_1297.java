// Stand-in for the game's Entity (class_1297): position, motion, rotation, box, data tracker, age, removal, save/load.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private class_238 boundingBox;
    private class_4048 dimensions;
    private boolean removed;
    private boolean noGravity;
    private boolean sneaking;
    private boolean sprinting;
    private int fireTicks;

    /** prevX/Y/Z: the position at the start of the current tick. */
    public double field_6014;
    public double field_6036;
    public double field_5969;
    /** lastRenderX/Y/Z: the position at the start of the current tick, for render interpolation. */
    public double field_6038;
    public double field_5971;
    public double field_5989;
    /** prevYaw / prevPitch */
    public float field_5982;
    public float field_6004;
    /** age: ticks lived, incremented by the base tick. */
    public int field_6012;
    /** noClip */
    public boolean field_5960;
    /** timeUntilRegen: hurt cooldown ticks; damage is refused while above 0. */
    public int field_6008;
    /** fallDistance */
    public double field_6017;
    /** random */
    protected final class_5819 field_5974;
    /** dataTracker */
    protected final class_2945 field_6011;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type.method_18386();
        this.field_5974 = class_5819.method_43049(world != null ? world.nextEntitySeed() : id);
        this.uuid = world != null ? world.newUuid() : UUID.randomUUID();
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56914();
        method_5814(0.0, 0.0, 0.0);
        method_22862();
    }

    /** initDataTracker */
    protected abstract void method_5693(class_2945.class_9222 builder);

    /** readCustomData */
    protected abstract void method_5749(class_11368 view);

    /** writeCustomData */
    protected abstract void method_5652(class_11372 view);

    /** damage */
    public abstract boolean method_64397(class_3218 world, class_1282 source, float amount);

    /** tick: the base tick (previous positions, age). */
    public void method_5773() {
        method_5670();
    }

    /** baseTick */
    public void method_5670() {
        // Here baseTick resets the previous positions and counts age; in the game the server
        // world's entity tick does both just before calling tick.
        field_6014 = field_6038 = pos.field_1352;
        field_6036 = field_5971 = pos.field_1351;
        field_5969 = field_5989 = pos.field_1350;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
        if (fireTicks > 0) fireTicks--;
    }

    /** onTrackedDataSet */
    public void method_5674(class_2940<?> key) {
    }

    /** onDataTrackerUpdate */
    public void method_48850(List<class_2945.class_7834<?>> values) {
    }

    /** getInterpolator: none by default. */
    public class_10584 method_66233() {
        return null;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    /** The world (level) the entity is in. */
    public class_1937 method_73183() {
        return world;
    }

    /** Moves the entity to another world object (stand-in helper; the world lists are updated by the world). */
    protected void setWorld(class_1937 world) {
        this.world = world;
    }

    /** getId */
    public int method_5628() {
        return id;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getName: the type's translated name. */
    public class_2561 method_5477() {
        // The game's getName returns a custom name first when one is set; custom names are not
        // kept here.
        class_5321<class_1299<?>> key = type.key();
        return key == null ? class_2561.method_43470(getClass().getSimpleName())
                : class_2561.method_43471("entity." + key.method_29177().method_12836() + "." + key.method_29177().method_12832());
    }

    // ---- position ----

    /** getPos */
    public class_243 method_73189() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    /** setPosition: moves the entity and rebuilds its box. */
    public void method_5814(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
        this.boundingBox = method_65341(pos);
    }

    /** refreshPositionAndAngles: position and rotation, with previous values reset. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        method_22862();
    }

    /** resetPosition: the previous and last render positions become the current one. */
    public void method_22862() {
        field_6014 = field_6038 = pos.field_1352;
        field_6036 = field_5971 = pos.field_1351;
        field_5969 = field_5989 = pos.field_1350;
        field_5982 = yaw;
        field_6004 = pitch;
    }

    /** getLerpedPos */
    public class_243 method_30950(float delta) {
        return new class_243(class_3532.method_16436(delta, field_6014, pos.field_1352),
                class_3532.method_16436(delta, field_6036, pos.field_1351),
                class_3532.method_16436(delta, field_5969, pos.field_1350));
    }

    /** getLastRenderPos */
    public class_243 method_61411() {
        return new class_243(field_6038, field_5971, field_5989);
    }

    /** move: plain displacement (no block collision in the stand-in). */
    public void method_5784(class_1313 type, class_243 movement) {
        method_5814(pos.field_1352 + movement.field_1352, pos.field_1351 + movement.field_1351,
                pos.field_1350 + movement.field_1350);
    }

    /** teleport: to a position (and world) with a new rotation. */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch,
            boolean resetCamera) {
        if (world != this.world && this.world != null) {
            this.world.moveEntityTo(this, world);
        }
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        method_22862();
        return true;
    }

    /** squaredDistanceTo */
    public double method_5649(double x, double y, double z) {
        double dx = pos.field_1352 - x;
        double dy = pos.field_1351 - y;
        double dz = pos.field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(pos.field_1352, pos.field_1351 + method_5751(), pos.field_1350);
    }

    /** getStandingEyeHeight */
    public float method_5751() {
        return dimensions.comp_2186() * 0.85F;
    }

    // ---- motion and rotation ----

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 v) {
        this.velocity = v;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    /** getYaw: degrees, 0 faces +Z, 90 faces -X. */
    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    // ---- box and dimensions ----

    public class_238 method_5829() {
        return boundingBox;
    }

    public void method_5857(class_238 box) {
        this.boundingBox = box;
    }

    /** getDimensions for a pose: the type's by default. */
    public class_4048 method_18377(class_4050 pose) {
        return type.method_18386();
    }

    /** calculateDimensions: asks getDimensions again and rebuilds the box. */
    public void method_18382() {
        this.dimensions = method_18377(class_4050.field_18076);
        this.boundingBox = method_65341(pos);
    }

    /** The current dimensions. */
    public class_4048 dimensions() {
        return dimensions;
    }

    /** calculateDefaultBoundingBox: the box of the current dimensions at a position. */
    protected class_238 method_65341(class_243 position) {
        return dimensions.method_30757(position);
    }

    /** shouldRender(squared distance) */
    public boolean method_5640(double squaredDistance) {
        // The game also multiplies by the entity render distance setting, left out here; a 0.6 x
        // 1.8 x 0.6 box averages 1.0, so it shows within 64 blocks.
        double side = boundingBox == null ? 1.0
                : ((boundingBox.field_1320 - boundingBox.field_1323) + (boundingBox.field_1325 - boundingBox.field_1322)
                        + (boundingBox.field_1324 - boundingBox.field_1321)) / 3.0;
        if (Double.isNaN(side)) side = 1.0;
        side *= 64.0;
        return squaredDistance < side * side;
    }

    // ---- state ----

    /** discard */
    public void method_31472() {
        removed = true;
    }

    /** isRemoved */
    public boolean method_31481() {
        return removed;
    }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    /** canHit */
    public boolean method_5863() {
        return false;
    }

    /** isPushable */
    public boolean method_5810() {
        return false;
    }

    /** setNoGravity */
    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    /** setSneaking */
    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** setSprinting */
    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** isSpectator */
    public boolean method_7325() {
        return false;
    }

    /** hasVehicle (no vehicles in the stand-in) */
    public boolean method_5765() {
        return false;
    }

    /** isSwimming */
    public boolean method_5681() {
        // This and the next two are fixed false here; the game derives them from the entity's
        // state and the fluid around it.
        return false;
    }

    /** isTouchingWater */
    public boolean method_5799() {
        return false;
    }

    /** isInLava */
    public boolean method_5771() {
        return false;
    }

    /** extinguish */
    public void method_5646() {
        fireTicks = 0;
    }

    // ---- save / load ----

    /** writeData: the common entity values, then the entity's own. */
    public void method_5647(class_11372 view) {
        // The game stores Pos, Motion and Rotation as lists and UUID as an int array; these flat
        // keys match only this stub's readData.
        view.method_71469("id", type.id());
        view.method_71463("X", pos.field_1352);
        view.method_71463("Y", pos.field_1351);
        view.method_71463("Z", pos.field_1350);
        view.method_71463("MotionX", velocity.field_1352);
        view.method_71463("MotionY", velocity.field_1351);
        view.method_71463("MotionZ", velocity.field_1350);
        view.method_71464("Yaw", yaw);
        view.method_71464("Pitch", pitch);
        view.method_71463("FallDistance", field_6017);
        view.method_71465("Age", field_6012);
        view.method_71469("UUID", uuid.toString());
        if (noGravity) view.method_71472("NoGravity", true);
        method_5652(view);
    }

    /** readData: the common entity values, then the entity's own. */
    public void method_5651(class_11368 view) {
        method_18800(view.method_71422("MotionX", 0), view.method_71422("MotionY", 0), view.method_71422("MotionZ", 0));
        method_36456(view.method_71423("Yaw", 0f));
        method_36457(view.method_71423("Pitch", 0f));
        field_6017 = view.method_71422("FallDistance", 0);
        field_6012 = view.method_71424("Age", 0);
        view.method_71441("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        noGravity = view.method_71433("NoGravity", false);
        method_5814(view.method_71422("X", 0), view.method_71422("Y", 0), view.method_71422("Z", 0));
        method_22862();
        method_5749(view);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type.id() + " #" + id + " @ "
                + String.format("%.2f, %.2f, %.2f", pos.field_1352, pos.field_1351, pos.field_1350)
                + (removed ? ", removed" : "") + "]";
    }
}
