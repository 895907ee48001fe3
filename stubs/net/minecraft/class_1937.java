// Stand-in for the game's World (class_1937): entities, block states and block entities by position, sounds and particles recorded, time.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));

    /** random: seeded from the world seed. */
    public final class_5819 field_9229;
    private final Random idRandom;
    private final boolean client;
    private final class_5321<class_1937> key;
    private final class_8109 damageSources = new class_8109();

    protected final List<class_1297> entities = new ArrayList<>();
    /** The living ones among entities (kept apart so living-entity box queries skip the many bullets). */
    private final List<class_1297> livingEntities = new ArrayList<>();
    private final Map<UUID, class_1297> byUuid = new HashMap<>();
    private final Map<class_2338, class_2680> blockStates = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    protected long time;

    /** Every playSound call, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Every particle spawn call, in order. */
    public final List<SpawnedParticles> particles = new ArrayList<>();
    /** Stacks dropped into the world (ItemScatterer), in order. */
    public final List<class_1799> droppedStacks = new ArrayList<>();

    protected class_1937(class_5321<class_1937> key, boolean client, long seed) {
        this.key = key;
        this.client = client;
        this.field_9229 = class_5819.method_43049(seed);
        this.idRandom = new Random(seed ^ 0x2545F4914F6CDD1DL);
    }

    long nextEntitySeed() {
        return idRandom.nextLong();
    }

    UUID newUuid() {
        return new UUID(idRandom.nextLong() & 0xFFFFFFFFFFFF0FFFL | 0x4000L, idRandom.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
    }

    /** isClient */
    public boolean method_8608() {
        return client;
    }

    /** getRegistryKey: the dimension key. */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** getServer: null on a client world. */
    public MinecraftServer method_8503() {
        // Always null in this stub, even for a server world; the game's server world returns its
        // server.
        return null;
    }

    /** getDamageSources */
    public class_8109 method_48963() {
        return damageSources;
    }

    /** The game time (same tick counter). */
    public long method_75260() {
        return time;
    }

    // ---- entities ----

    /** spawnEntity: adds the entity now (queries see it at once); it is first ticked on the next world tick. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481()) return false;
        class_1297 same = byUuid.get(entity.method_5667());
        if (same != null && !same.method_31481()) return false;
        if (entity.method_73183() != this) entity.setWorld(this);
        add(entity);
        return true;
    }

    /** One world tick: the time advances, then the entities tick. */
    public void tick() {
        time++;
        tickEntities();
    }

    /** Ticks every live entity that was in the world when the tick started, then drops removed ones. */
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(entities)) {
            if (!e.method_31481() && e.method_73183() == this) e.method_5773();
        }
        entities.removeIf(e -> e.method_31481() || e.method_73183() != this);
        livingEntities.removeIf(e -> e.method_31481() || e.method_73183() != this);
        byUuid.values().removeIf(e -> e.method_31481() || e.method_73183() != this);
    }

    private void add(class_1297 entity) {
        entities.add(entity);
        if (entity instanceof class_1309) livingEntities.add(entity);
        byUuid.put(entity.method_5667(), entity);
    }

    /** Takes an entity out of the lists at once (disconnect, world change). */
    protected void remove(class_1297 entity) {
        entities.remove(entity);
        livingEntities.remove(entity);
        byUuid.remove(entity.method_5667(), entity);
    }

    /** Moves an entity from this world to another (teleport across worlds). */
    public void moveEntityTo(class_1297 entity, class_1937 target) {
        remove(entity);
        entity.setWorld(target);
        target.addMovedEntity(entity);
    }

    protected void addMovedEntity(class_1297 entity) {
        if (byUuid.get(entity.method_5667()) != entity) add(entity);
    }

    /** Live entities, in spawn order (a copy). */
    public List<class_1297> entities() {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (!e.method_31481()) out.add(e);
        }
        return out;
    }

    /** getEntitiesByClass: live entities of the class whose box intersects the box and that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : class_1309.class.isAssignableFrom(type) ? livingEntities : entities) {
            if (e.method_31481() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.method_5829().method_994(box) && predicate.test(t)) out.add(t);
        }
        return out;
    }

    /** getPlayers: the players in this world. */
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : livingEntities) {
            if (e instanceof class_1657 p && !e.method_31481()) out.add(p);
        }
        return out;
    }

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        return byUuid.get(uuid) instanceof class_1657 p && !p.method_31481() ? p : null;
    }

    /** getEntity by UUID: the live entity with that UUID, or null. */
    public class_1297 getEntity(UUID uuid) {
        class_1297 e = byUuid.get(uuid);
        return e != null && !e.method_31481() ? e : null;
    }

    // ---- blocks ----

    /** getBlockState: air where nothing was set. */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blockStates.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /**
     * setBlockState: stores the state. A block entity of the old block is told (onBlockReplaced) and
     * removed when the block changes; a block implementing BlockEntityProvider gets a new one.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored here; in the game they decide neighbour updates and sending the
        // change to clients.
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.method_26215()) blockStates.remove(pos);
        else blockStates.put(pos, state);
        class_2586 oldEntity = blockEntities.get(pos);
        boolean sameBlock = old.method_26204() == state.method_26204();
        if (oldEntity != null && (!sameBlock || !(state.method_26204() instanceof class_2343))) {
            oldEntity.method_66473(pos, old);
            oldEntity.method_11012();
            blockEntities.remove(pos);
            oldEntity = null;
        }
        if (state.method_26204() instanceof class_2343 provider) {
            if (oldEntity != null) {
                oldEntity.method_31664(state);
            } else {
                class_2586 created = provider.method_10123(pos, state);
                if (created != null) method_8438(created);
            }
        }
        return true;
    }

    /** setBlockState with the usual flags. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** removeBlock: sets air. */
    public boolean method_8650(class_2338 pos, boolean move) {
        // Always air here; the game leaves the fluid's block (water for a waterlogged block) and
        // honours the move flag.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** getBlockEntity */
    public class_2586 method_8321(class_2338 pos) {
        class_2586 be = blockEntities.get(pos);
        return be != null && !be.method_11015() ? be : null;
    }

    /** addBlockEntity: puts a block entity at its position, in this world. */
    public void method_8438(class_2586 blockEntity) {
        blockEntity.method_31662(this);
        blockEntity.method_10996();
        class_2586 previous = blockEntities.put(blockEntity.method_11016(), blockEntity);
        if (previous != null && previous != blockEntity) previous.method_11012();
    }

    /** All block entities (a copy). */
    public List<class_2586> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    // ---- chunks ----

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /** isChunkLoaded(pos): every chunk is loaded unless marked otherwise. */
    public boolean method_22340(class_2338 pos) {
        return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** isChunkLoaded(chunkX, chunkZ) */
    public boolean method_8393(int chunkX, int chunkZ) {
        return !unloadedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    /** Marks the chunk holding a position as loaded or not (stand-in helper for tests). */
    public void setChunkLoaded(class_2338 pos, boolean loaded) {
        long k = chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (loaded) unloadedChunks.remove(k);
        else unloadedChunks.add(k);
    }

    // ---- sounds and particles ----

    /** playSound: recorded; the server world also sends it to the players in hearing range. */
    public void method_47967(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch, long seed) {
        sounds.add(new PlayedSound(except, x, y, z, sound, category, volume, pitch, seed));
    }

    /** A recorded playSound call. */
    public record PlayedSound(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch, long seed) {
    }

    /** A recorded particle spawn (count 0 means one particle moving along dx/dy/dz at the given speed). */
    public record SpawnedParticles(class_2394 effect, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
    }
}
