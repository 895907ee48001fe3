// Stand-in for the Fabric loader's launch: reads fabric.mod.json, runs the entrypoints, makes a server and ticks it.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class StubLauncher {
    /**
     * The client hook: when set (by the client side, e.g. in onInitializeClient), it is called once the server,
     * its world and both players exist and have joined, with the server and the caster the client controls, before
     * the item is used. The client's per-tick work goes in MinecraftServer.AFTER_TICK.
     */
    public static BiConsumer<MinecraftServer, class_3222> onServerReady;

    private StubLauncher() {
    }

    public static void main(String[] args) throws Exception {
        String itemName = args.length > 0 ? args[0] : "perfect_freeze_card";
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 200;

        // 1. entrypoints; the client takes the caster once the server is up
        runMain();
        runClient();
        onServerReady = StubClient::attach;

        // 2. server, world, players
        MinecraftServer server = MinecraftServer.create();
        class_3218 world = server.method_30002();
        class_3222 caster = server.join(world, "Caster", 0.0, 0.0, 0.0, 0.0F);
        class_3222 target = server.join(world, "Target", 0.0, 0.0, 6.0, 180.0F);
        if (onServerReady != null) onServerReady.accept(server, caster);

        // 3. give and use the item
        class_2960 id = class_2960.method_60655("cirnodanmaku", itemName);
        class_1792 item = class_7923.field_41178.get(id);
        if (item == null) {
            System.out.println("No item " + id + "; items: " + class_7923.field_41178.getIds());
            server.stop();
            return;
        }
        caster.method_6122(class_1268.field_5808, new class_1799(item));
        class_1269 result = item.method_7836(world, caster, class_1268.field_5808);
        System.out.println("used " + id + ": " + result);
        int[] seen = new int[2];
        printMessages(List.of(caster, target), seen);

        // 4. ticks
        for (int t = 1; t <= ticks; t++) {
            server.tick();
            if (t % 20 == 0 || t == ticks) {
                System.out.println(status(t, world));
                printMessages(List.of(caster, target), seen);
            }
        }
        server.stop();
    }

    /** One status line: live entity counts by kind and each player's health. */
    public static String status(int tick, class_3218 world) {
        Map<String, Integer> counts = countEntities(world);
        int lasers = counts.getOrDefault("cirnodanmaku:fire_rat_laser", 0)
                + counts.getOrDefault("cirnodanmaku:long_neck_jewel_laser", 0);
        StringBuilder sb = new StringBuilder(String.format("tick %4d: danmaku %d, familiar %d, laser %d",
                tick, counts.getOrDefault("cirnodanmaku:danmaku", 0),
                counts.getOrDefault("cirnodanmaku:familiar", 0), lasers));
        for (class_3222 p : world.method_18456()) {
            sb.append(" | ").append(p.name()).append(' ').append(p.method_6032())
                    .append(p.method_5805() ? "" : " (dead)");
        }
        return sb.toString();
    }

    /** Live non-player entities in a world, counted by type id. */
    public static Map<String, Integer> countEntities(class_3218 world) {
        Map<String, Integer> counts = new TreeMap<>();
        for (class_1297 e : world.entities()) {
            if (e instanceof class_1657) continue;
            counts.merge(e.method_5864().id(), 1, Integer::sum);
        }
        return counts;
    }

    private static void printMessages(List<class_3222> players, int[] seen) {
        for (int i = 0; i < players.size(); i++) {
            class_3222 p = players.get(i);
            List<class_1657.Message> all = p.messages;
            for (int m = seen[i]; m < all.size(); m++) {
                class_1657.Message msg = all.get(m);
                System.out.println("  " + p.name() + (msg.actionBar() ? " [action bar]: " : " [chat]: ")
                        + msg.text().getString());
            }
            seen[i] = all.size();
        }
    }

    /** Creates every "main" entrypoint named in fabric.mod.json files on the classpath and calls onInitialize. */
    public static void runMain() throws ReflectiveOperationException, IOException {
        for (String name : entrypoints("main")) {
            ModInitializer init = (ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
            init.onInitialize();
        }
    }

    /** Same for "client" entrypoints and onInitializeClient; skipped when the client classes are not in the build. */
    public static void runClient() throws ReflectiveOperationException, IOException {
        for (String name : entrypoints("client")) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("(client entrypoint " + name + " not in this build; running without a client)");
                continue;
            }
            ((ClientModInitializer) cls.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    /** The class names listed under one entrypoint key in every fabric.mod.json on the classpath. */
    public static List<String> entrypoints(String key) throws IOException {
        List<String> out = new ArrayList<>();
        Enumeration<URL> files = StubLauncher.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) continue;
                for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                    // This stub takes only class names and ignores the adapter key, unlike Fabric
                    // Loader, which also accepts Class::member values.
                    out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                }
            }
        }
        return out;
    }
}
