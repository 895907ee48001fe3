/*
 * Checks that the mod's player-facing text and sounds resolve. Every item name and tooltip line
 * under the mod's namespace, and a fixed set of message keys, must render as non-blank text that
 * does not read as its own translation key. Every sound registered under the namespace must also
 * have an entry in the bundled sounds.json. Both tests start the entrypoints through TestGame.init
 * and pin the counts at 24 items and 32 sounds, so adding or removing content fails here until
 * those numbers change.
 */
package com.torrolin.cirnodanmaku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10712;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class ResourcesTest {
    /**
     * A string matching a mod-namespaced key pattern, such as message.cirnodanmaku.emitter_busy,
     * means the text came back as its key rather than as a translation.
     */
    private static void assertReadsAsText(class_2561 text, String what) {
        String s = text.getString();
        assertFalse(s.isBlank(), what);
        assertFalse(s.matches("(item|block|message|spell|gui|itemGroup|key)\\.cirnodanmaku\\..*"),
                what + " reads as its key: " + s);
    }

    @Test
    void itemNamesTooltipsAndMessagesReadAsText() {
        TestGame.init();
        int items = 0;
        for (class_2960 id : class_7923.field_41178.getIds()) {
            if (!id.method_12836().equals(CirnoDanmaku.MOD_ID)) continue;
            class_1792 item = class_7923.field_41178.get(id);
            class_1799 stack = new class_1799(item);
            assertReadsAsText(item.method_7864(stack), id + " name");
            List<class_2561> lines = new ArrayList<>();
            item.method_67187(stack, class_1792.class_9635.field_51353, class_10712.field_56318, lines::add,
                    class_1836.field_41070);
            for (class_2561 line : lines) assertReadsAsText(line, id + " tooltip");
            items++;
        }
        assertEquals(24, items);
        // Each message is formatted with the three arguments 1, 2 and 3, so keys that take
        // parameters are checked too.
        for (String key : List.of("remote_bound", "remote_unbound", "remote_wrong_dimension", "remote_unloaded",
                "remote_missing", "emitter_busy", "emitter_empty")) {
            assertReadsAsText(class_2561.method_43469("message.cirnodanmaku." + key, 1, 2, 3), key);
        }
        // The binding message must carry all three coordinates, a negative one included: for 7,
        // 64, -3 each number must appear in the rendered string.
        String bound = class_2561.method_43469("message.cirnodanmaku.remote_bound", 7, 64, -3).getString();
        assertTrue(bound.contains("7") && bound.contains("64") && bound.contains("-3"), bound);
        assertNotEquals("spell.cirnodanmaku.declare",
                class_2561.method_43469("spell.cirnodanmaku.declare", "X").getString());
    }

    @Test
    void everyRegisteredSoundHasADefinition() throws Exception {
        TestGame.init();
        JsonObject sounds;
        try (Reader r = new InputStreamReader(getClass().getClassLoader()
                .getResourceAsStream("assets/cirnodanmaku/sounds.json"), StandardCharsets.UTF_8)) {
            sounds = JsonParser.parseReader(r).getAsJsonObject();
        }
        int count = 0;
        for (class_2960 id : class_7923.field_41172.getIds()) {
            if (!id.method_12836().equals(CirnoDanmaku.MOD_ID)) continue;
            // The file sits under the mod's own asset folder, so its keys are matched against
            // method_12832 of each id rather than against the full id string.
            assertNotNull(sounds.get(id.method_12832()), id.toString());
            count++;
        }
        assertEquals(32, count);
    }
}
