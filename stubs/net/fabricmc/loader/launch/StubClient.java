// Stand-in host for the game's client: one client controlling a server player, ticked and drawn after each server tick.
package net.fabricmc.loader.launch;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3929;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_5617;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_743;
import net.minecraft.class_746;
import net.minecraft.class_897;
import net.minecraft.server.MinecraftServer;

public final class StubClient {
    private static StubClient current;

    public final class_310 client;
    public final class_3222 serverPlayer;
    public final class_634 handler;
    private final Map<class_1299<?>, class_897<?, ?>> renderers = new HashMap<>();
    private final Runnable afterServerTick = this::frame;
    private boolean connected;
    /** The HUD drawn after the last server tick (attach mode). */
    public class_332 lastHud;

    /** A client (854x480 window, gui scale 2) whose player mirrors the given server player; networking connected. */
    public StubClient(class_3222 serverPlayer) {
        // One client at a time, as in the game: a previous one disconnects first.
        if (current != null) current.disconnect();
        current = this;
        this.serverPlayer = serverPlayer;
        this.client = new class_310(854, 480, 2);
        class_638 world = new class_638(serverPlayer.method_51469().method_27983(), 0L);
        class_746 player = new class_746(world, serverPlayer.name());
        player.field_3913 = new class_743(client.field_1690);
        world.method_8649(player);
        client.field_1687 = world;
        client.field_1724 = player;
        this.handler = new class_634(client, serverPlayer);
        ClientPlayNetworking.connect(client, serverPlayer);
        connected = true;
        mirror();
        // The server dropping the player disconnects this client too.
        ServerPlayConnectionEvents.DISCONNECT.register((h, server) -> {
            if (connected && h == serverPlayer.field_13987) disconnect();
        });
    }

    /**
     * Launcher hook (fits StubLauncher.onServerReady): makes the client for the caster, fires JOIN and runs
     * tick() then renderHud() after every server tick until disconnect.
     */
    public static StubClient attach(MinecraftServer server, class_3222 caster) {
        StubClient c = new StubClient(caster);
        c.join();
        // In this stub the client ticks and draws in step after each server tick, unlike the game,
        // whose client runs on its own thread.
        MinecraftServer.AFTER_TICK.add(c.afterServerTick);
        return c;
    }

    private void frame() {
        tick();
        lastHud = renderHud();
    }

    /** Fires ClientPlayConnectionEvents.JOIN (the listener may send payloads to the server). */
    public void join() {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ClientPlayNetworking::send, client);
    }

    /** Fires DISCONNECT, cuts the networking and drops the player and world. */
    public void disconnect() {
        if (!connected) return;
        connected = false;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        ClientPlayNetworking.disconnect();
        if (current == this) current = null;
        MinecraftServer.AFTER_TICK.remove(afterServerTick);
        client.field_1724 = null;
        client.field_1687 = null;
        client.setScreen(null);
    }

    public boolean isConnected() {
        return connected;
    }

    /** One client tick: read the keys into the input, send sneak to the server player, mirror it, END_CLIENT_TICK. */
    public void tick() {
        class_746 player = client.field_1724;
        if (player != null) {
            player.field_3913.method_3129();
            // This stub sets sneak straight on the server player, unlike the game, which sends the
            // input to the server in a packet.
            serverPlayer.method_5660(player.method_5715());
            mirror();
        }
        // This stub never fires START_CLIENT_TICK, unlike the game, which fires it before each
        // client tick's work.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** Copies the server player's state onto the client player, as the server's updates would. */
    private void mirror() {
        class_746 p = client.field_1724;
        if (p == null) return;
        class_3222 s = serverPlayer;
        p.method_5814(s.method_23317(), s.method_23318(), s.method_23321());
        p.field_6014 = s.field_6014;
        p.field_6036 = s.field_6036;
        p.field_5969 = s.field_5969;
        p.field_6038 = s.field_6038;
        p.field_5971 = s.field_5971;
        p.field_5989 = s.field_5989;
        p.method_36456(s.method_36454());
        p.method_36457(s.method_36455());
        p.field_5982 = s.field_5982;
        p.field_6004 = s.field_6004;
        p.method_18799(s.method_18798());
        p.field_6012 = s.field_6012;
        p.field_6008 = s.field_6008;
        p.method_6033(s.method_6032());
        p.setSpectator(s.method_7325());
        p.method_31549().field_7477 = s.method_31549().field_7477;
        p.method_31549().field_7479 = s.method_31549().field_7479;
        class_1661 from = s.method_31548();
        class_1661 to = p.method_31548();
        for (int i = 0; i < from.method_5439(); i++) to.method_5447(i, from.method_5438(i).method_7972());
        to.method_61496(from.method_67532());
    }

    /** Draws every registered HUD element, in order, into a fresh recording context at the window's gui size. */
    public class_332 renderHud(float tickDelta) {
        class_1041 w = client.method_22683();
        class_332 g = new class_332(w.scaledWidth(), w.scaledHeight());
        client.method_61966().setTickDelta(tickDelta);
        for (HudElement e : HudElementRegistry.elements().values()) e.render(g, client.method_61966());
        return g;
    }

    public class_332 renderHud() {
        return renderHud(0.0f);
    }

    /** Places the camera for the current perspective, then fires WorldRenderEvents.AFTER_ENTITIES; returns what was submitted. */
    public class_11659 renderWorld(float tickDelta) {
        client.method_61966().setTickDelta(tickDelta);
        updateCamera(tickDelta);
        class_11659 queue = new class_11659();
        // This stub fires only this stage and draws no world, unlike the game's renderer, which
        // fires the other stages too.
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(() -> queue);
        return queue;
    }

    /** Renders one entity with its registered renderer, posed relative to the camera; returns what was submitted. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_11659 renderEntity(class_1297 entity, float tickDelta) {
        class_897 r = renderer(entity.method_5864());
        client.method_61966().setTickDelta(tickDelta);
        updateCamera(tickDelta);
        class_10017 state = r.extract(entity, tickDelta);
        class_243 cam = client.field_1773.method_19418().method_71156();
        class_4587 poses = new class_4587();
        poses.method_22904(state.field_53325 - cam.field_1352, state.field_53326 - cam.field_1351,
                state.field_53327 - cam.field_1350);
        class_11659 queue = new class_11659();
        r.method_3936(state, poses, queue, client.field_1773.cameraState());
        if (poses.depth() != 1) throw new IllegalStateException("renderer left " + (poses.depth() - 1) + " poses pushed");
        return queue;
    }

    /** The renderer for an entity type, made once from its registered factory. */
    public class_897<?, ?> renderer(class_1299<?> type) {
        return renderers.computeIfAbsent(type, t -> {
            class_5617<?> factory = EntityRendererRegistry.factories().get(t);
            if (factory == null) throw new IllegalArgumentException("No renderer registered for " + t);
            return factory.create(new class_5617.class_5618(client));
        });
    }

    private void updateCamera(float tickDelta) {
        if (client.field_1724 == null) return;
        class_5498 view = client.field_1690.method_31044();
        client.field_1773.method_19418().method_19321(client.field_1687, client.field_1724, !view.isFirstPerson(),
                view.isFrontView(), tickDelta);
    }

    /** Opens the registered screen for a menu (its type's factory), with the client player's inventory. */
    public class_332 openScreen(class_1703 menu, class_2561 title) {
        client.setScreen(class_3929.create(menu.method_17358(), menu, client.field_1724.method_31548(), title));
        return renderScreen(0, 0, 0.0f);
    }

    /** Renders the open screen into a fresh recording context. */
    public class_332 renderScreen(int mouseX, int mouseY, float delta) {
        if (client.currentScreen == null) throw new IllegalStateException("no screen open");
        class_1041 w = client.method_22683();
        class_332 g = new class_332(w.scaledWidth(), w.scaledHeight());
        client.currentScreen.method_25394(g, mouseX, mouseY, delta);
        return g;
    }

    /** The binding (the game's own options first, then the mod's) with a GLFW key code, or null. */
    public class_304 key(int glfwKey) {
        for (class_304 k : client.field_1690.keys()) if (k.getKeyCode() == glfwKey) return k;
        for (class_304 k : KeyBindingHelper.registered()) if (k.getKeyCode() == glfwKey) return k;
        return null;
    }

    /** Taps a key: queues one press on its binding. */
    public void press(int glfwKey) {
        binding(glfwKey).press();
    }

    /** Holds a key down or lets it up. */
    public void hold(int glfwKey, boolean down) {
        binding(glfwKey).setHeld(down);
    }

    private class_304 binding(int glfwKey) {
        class_304 k = key(glfwKey);
        if (k == null) throw new IllegalArgumentException("No key binding on key " + glfwKey);
        return k;
    }
}
