package com.torrolin.cirnodanmaku;

import net.fabricmc.loader.launch.StubLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the mod's entrypoints once per test JVM, the way the launcher does, and builds the launcher's
 * scene: a server with one world, a caster at the origin facing +Z and a target six blocks ahead.
 */
public final class TestGame {
    /**
     * These flags are static, so the entrypoints run once per JVM across all test classes. The
     * synchronized methods guard them.
     */
    private static boolean started;
    private static boolean clientStarted;

    public final MinecraftServer server;
    public final class_3218 world;
    public final class_3222 caster;
    public final class_3222 target;

    private TestGame() {
        server = MinecraftServer.create();
        world = server.method_30002();
        caster = server.join(world, "Caster", 0.0, 0.0, 0.0, 0.0F);
        // The target stands 6 blocks along +Z at yaw 180, facing back toward the caster at the
        // origin.
        target = server.join(world, "Target", 0.0, 0.0, 6.0, 180.0F);
    }

    public static synchronized void init() {
        if (started) return;
        try {
            StubLauncher.runMain();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The flag is set only after runMain returns, so a failed start throws again on the next
        // call instead of being skipped.
        started = true;
    }

    /** Runs the client entrypoint once per test JVM, after the main one, as the launcher does. */
    public static synchronized void initClient() {
        init();
        if (clientStarted) return;
        try {
            StubLauncher.runClient();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        clientStarted = true;
    }

    /** A fresh server scene; call {@link #stop()} after the test. */
    public static TestGame scene() {
        init();
        return new TestGame();
    }

    public static class_1792 item(String id) {
        init();
        return class_7923.field_41178.get(class_2960.method_60655(CirnoDanmaku.MOD_ID, id));
    }

    /** Puts a stack of the item in the player's main hand. */
    public static class_1799 hold(class_3222 player, String id, int count) {
        class_1799 stack = new class_1799(item(id), count);
        // This replaces whatever was in the main hand.
        player.method_6122(class_1268.field_5808, stack);
        return stack;
    }

    public void stop() {
        server.stop();
    }
}
