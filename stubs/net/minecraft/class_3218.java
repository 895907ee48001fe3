// Stand-in for the game's ServerWorld (class_3218): the server's world; ticks its entities and sends sounds/particles to players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed) {
        super(key, false, seed);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** Adds a player to this world (joins the entity list at once). */
    public void addPlayer(class_3222 player) {
        if (!players.contains(player)) players.add(player);
        super.method_8649(player);
    }

    /** Takes a player out of this world (disconnect). */
    public void removePlayer(class_3222 player) {
        players.remove(player);
        remove(player);
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity instanceof class_3222 player) {
            addPlayer(player);
            return true;
        }
        return super.method_8649(entity);
    }

    @Override
    public void moveEntityTo(class_1297 entity, class_1937 target) {
        if (entity instanceof class_3222 player) players.remove(player);
        super.moveEntityTo(entity, target);
    }

    @Override
    protected void addMovedEntity(class_1297 entity) {
        if (entity instanceof class_3222 player && !players.contains(player)) players.add(player);
        super.addMovedEntity(entity);
    }

    /** getPlayers: the server players in this world. */
    @Override
    public List<class_3222> method_18456() {
        return new ArrayList<>(players);
    }

    /** getEntitiesByType: live entities of exactly this type that pass the predicate. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<? extends T> method_18198(class_1299<T> type, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (!e.method_31481() && e.method_5864() == type && predicate.test((T) e)) out.add((T) e);
        }
        return out;
    }

    /** playSound: recorded, and a PlaySoundS2CPacket goes to every player (but the excepted one) within the sound's range. */
    @Override
    public void method_47967(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch, long seed) {
        super.method_47967(except, x, y, z, sound, category, volume, pitch, seed);
        double range = sound.method_43044(volume);
        class_2767 packet = new class_2767(class_6880.method_40223(sound), category, x, y, z, volume, pitch, seed);
        for (class_3222 p : players) {
            if (p == except || p.field_13987 == null) continue;
            if (p.method_5649(x, y, z) < range * range) p.field_13987.method_14364(packet);
        }
    }

    /** spawnParticles: recorded; returns how many players were within 32 blocks to be sent them. */
    public int method_65096(class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        particles.add(new SpawnedParticles(effect, x, y, z, count, dx, dy, dz, speed));
        int sent = 0;
        for (class_3222 p : players) {
            // Only counted: no particle packet is sent, while the game sends one to each counted
            // player.
            if (p.method_5649(x, y, z) < 32.0 * 32.0) sent++;
        }
        return sent;
    }

    @Override
    public String toString() {
        return "ServerWorld[" + method_27983().method_29177() + "]";
    }
}
