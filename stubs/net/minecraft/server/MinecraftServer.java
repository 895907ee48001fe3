// Stand-in for the game's MinecraftServer: its worlds and players, lifecycle events and the tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public class MinecraftServer {
    /** Run at the end of every tick(), after END_SERVER_TICK (the client side hooks its tick here). */
    public static final List<Runnable> AFTER_TICK = new ArrayList<>();

    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final List<class_3222> players = new ArrayList<>();
    /**
     * The thread that built the server stands in for the game's server thread, so isOnThread is
     * true only there.
     */
    private final Thread thread = Thread.currentThread();

    /** A server with one overworld (seed 0); fires SERVER_STARTING and SERVER_STARTED. */
    public static MinecraftServer create() {
        return create(0L);
    }

    public static MinecraftServer create(long seed) {
        MinecraftServer server = new MinecraftServer();
        server.addWorld(class_1937.field_25179, seed);
        server.start();
        return server;
    }

    /** Adds a world under a dimension key. */
    public class_3218 addWorld(class_5321<class_1937> key, long seed) {
        class_3218 world = new class_3218(this, key, seed);
        worlds.put(key, world);
        return world;
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Disconnects every player, then fires SERVER_STOPPING and SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : new ArrayList<>(players)) disconnect(p);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** getOverworld */
    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    /** isOnThread: whether the caller is on the thread that made the server. */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** The connected players. */
    public List<class_3222> players() {
        return new ArrayList<>(players);
    }

    /**
     * Connects a new player: created in the world at the position, facing the yaw (0 = +Z), added to the world,
     * then ServerPlayConnectionEvents.JOIN fires.
     */
    public class_3222 join(class_3218 world, String name, double x, double y, double z, float yaw) {
        class_3222 player = new class_3222(world, name);
        player.method_5808(x, y, z, yaw, 0.0F);
        connect(player);
        return player;
    }

    /** Connects an already made player (adds it to its world and fires JOIN). */
    public void connect(class_3222 player) {
        players.add(player);
        player.method_51469().addPlayer(player);
        PacketSender sender = payload -> ServerPlayNetworking.send(player, payload);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, sender, this);
    }

    /** Fires DISCONNECT, then takes the player out of the server and its world. */
    public void disconnect(class_3222 player) {
        if (!players.contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        players.remove(player);
        player.method_51469().removePlayer(player);
    }

    /** One server tick: START_SERVER_TICK, each world's tick (time, then entities), END_SERVER_TICK, then AFTER_TICK. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 world : new ArrayList<>(worlds.values())) world.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (Runnable r : new ArrayList<>(AFTER_TICK)) r.run();
    }

    /** Runs n ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }
}
