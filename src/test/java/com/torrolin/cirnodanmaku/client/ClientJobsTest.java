/*
 * Drives the mod's client side through a StubClient joined to a TestGame scene, checking both what
 * the player sees and what reaches the server. Each test presses or holds GLFW keys, then ticks
 * the stub so the end-of-tick handler reads them. It then inspects static state in TopDownView,
 * TopDownKeys, FamiliarAppearance and ClockTimeStopClient, the player's message list, the drawn
 * HUD or screen, or the render submission queue. Effects on the server side, such as bomb counts
 * and the hitbox mark, are read back from the same scene's caster. Setup joins a new client for
 * every test, so each one starts from the state that teardown leaves.
 */
package com.torrolin.cirnodanmaku.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolin.cirnodanmaku.TestGame;
import com.torrolin.cirnodanmaku.block.EnemyEmitterBlockEntity;
import com.torrolin.cirnodanmaku.block.EnemyEmitterMenu;
import com.torrolin.cirnodanmaku.client.render.DanmakuRenderState;
import com.torrolin.cirnodanmaku.client.render.DanmakuRenderer;
import com.torrolin.cirnodanmaku.client.render.FamiliarAppearance;
import com.torrolin.cirnodanmaku.client.render.FamiliarRenderer;
import com.torrolin.cirnodanmaku.client.render.FireRatLaserRenderer;
import com.torrolin.cirnodanmaku.entity.ClockTimeStopState;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FamiliarEntity;
import com.torrolin.cirnodanmaku.entity.FireRatLaserEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.TopDownHitboxState;
import com.torrolin.cirnodanmaku.item.ModItems;
import com.torrolin.cirnodanmaku.item.SpellSource;
import com.torrolin.cirnodanmaku.net.BombTimerPayload;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.launch.StubClient;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_11785;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3225;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4588;
import net.minecraft.class_5498;
import net.minecraft.class_897;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client's jobs as the game drives them: keys read in the end-of-tick handler, payloads, HUD, screen and renderers. */
class ClientJobsTest {
    /**
     * Tolerance for float and double checks whose values come from sums, averages or interpolation
     * rather than exact integers.
     */
    private static final double EPS = 1e-6;
    /**
     * Captures the digits after the height label in the zoom action-bar message; reportedHeight
     * parses group 1, so a message without that label fails its find check.
     */
    private static final Pattern HEIGHT = Pattern.compile("俯视高度: (\\d+) ");

    private TestGame game;
    private StubClient client;

    @BeforeEach
    void connect() {
        // Client registration runs first, so the keys, receivers and renderers exist when the stub
        // joins as the scene's caster.
        TestGame.initClient();
        game = TestGame.scene();
        client = new StubClient(game.caster);
        client.join();
    }

    @AfterEach
    void leave() {
        // Disconnecting fires DISCONNECT, which clears the client's static state for the next test.
        client.disconnect();
        game.stop();
    }

    @Test
    void topDownKeysToggleTheViewTurnLockAndZoomIt() {
        // A yaw of 100 is set first, so turning the view on shows the view yaw taken from it and
        // snapped to 90.
        game.caster.method_36456(100.0F);
        // V turns the view on: the perspective changes, an action-bar message is posted and the
        // server marks the caster for the hitbox.
        tap(GLFW.GLFW_KEY_V);
        assertTrue(TopDownView.isEnabled());
        assertSame(class_5498.field_26665, client.client.field_1690.method_31044());
        assertEquals(90.0F, TopDownView.viewYaw());
        assertEquals("⑨ 俯视视角：开", lastMessage().text().getString());
        assertTrue(lastMessage().actionBar());
        assertTrue(TopDownHitboxState.isEnabled(game.caster));

        // Comma turns the view a quarter turn back, 90 to 0; period turns it forward, so two
        // presses reach 180.
        tap(GLFW.GLFW_KEY_COMMA);
        assertEquals(0.0F, TopDownView.viewYaw());
        tap(GLFW.GLFW_KEY_PERIOD);
        tap(GLFW.GLFW_KEY_PERIOD);
        assertEquals(180.0F, TopDownView.viewYaw());

        // The lock is taken with the caster at x 4, z -2; after it moves to 9, 7 the camera still
        // reports the locked spot, and unlocking lets it follow the player again.
        game.caster.method_5814(4.0, 1.0, -2.0);
        tap(GLFW.GLFW_KEY_H);
        assertTrue(TopDownView.isLocked());
        game.caster.method_5814(9.0, 1.0, 7.0);
        client.tick();
        assertEquals(4.0, TopDownView.cameraX(client.client.field_1724.method_23317()), EPS);
        assertEquals(-2.0, TopDownView.cameraZ(client.client.field_1724.method_23321()), EPS);
        tap(GLFW.GLFW_KEY_H);
        assertFalse(TopDownView.isLocked());
        assertEquals(9.0, TopDownView.cameraX(client.client.field_1724.method_23317()), EPS);

        // Each bracket press moves the height by 2 from the default 20, and the action-bar message
        // reports the new value.
        tap(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertEquals(18, reportedHeight());
        tap(GLFW.GLFW_KEY_RIGHT_BRACKET);
        assertEquals(20, reportedHeight());
        assertTrue(lastMessage().actionBar());

        // Joining again resends the state: the server side forgot the mark on its own join.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(game.caster.field_13987, p -> { }, game.server);
        assertFalse(TopDownHitboxState.isEnabled(game.caster));
        client.join();
        assertTrue(TopDownHitboxState.isEnabled(game.caster));

        // Turning the view off restores the other perspective and drops the server-side mark.
        tap(GLFW.GLFW_KEY_V);
        assertFalse(TopDownView.isEnabled());
        assertSame(class_5498.field_26664, client.client.field_1690.method_31044());
        assertFalse(TopDownHitboxState.isEnabled(game.caster));
        assertEquals("⑨ 俯视视角：关", lastMessage().text().getString());
    }

    @Test
    void viewKeysDoNothingWhileTopDownIsOff() {
        // All five view keys are queued in one tick while the view is off.
        for (int key : new int[] {GLFW.GLFW_KEY_COMMA, GLFW.GLFW_KEY_PERIOD, GLFW.GLFW_KEY_H,
                GLFW.GLFW_KEY_LEFT_BRACKET, GLFW.GLFW_KEY_RIGHT_BRACKET}) {
            client.press(key);
        }
        client.tick();
        // An empty message list shows the keys were ignored outright, not answered with a refusal.
        assertTrue(client.client.field_1724.messages.isEmpty());
        assertFalse(TopDownView.isLocked());

        // The presses were used up while off, so turning the view on does not replay them.
        tap(GLFW.GLFW_KEY_V);
        assertEquals(0.0F, TopDownView.viewYaw());
        assertFalse(TopDownView.isLocked());
        // Height is still the default 20, yaw 0 and unlocked, and the single message is the one
        // from V.
        assertEquals(20.0, TopDownView.currentHeight(client.client), EPS);
        assertEquals(1, client.client.field_1724.messages.size());
    }

    @Test
    void zoomStopsAtItsBounds() {
        tap(GLFW.GLFW_KEY_V);
        // From 20, eight presses reach 4 and the ninth would give 2, so the height clamps to 3 and
        // the last three presses stay there.
        for (int i = 0; i < 12; i++) tap(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertEquals(3, reportedHeight());
        // One step back out leaves the bound at once.
        tap(GLFW.GLFW_KEY_RIGHT_BRACKET);
        // The step of 2 is applied to the clamped 3, giving 5.
        assertEquals(5, reportedHeight());

        // Sixty presses from 5 would pass 100, so the height clamps there, and one press in gives
        // 98.
        for (int i = 0; i < 60; i++) tap(GLFW.GLFW_KEY_RIGHT_BRACKET);
        assertEquals(100, reportedHeight());
        tap(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertEquals(98, reportedHeight());
    }

    @Test
    void bombKeyUsesABombAndTheHudShowsTheTimer() {
        // Two bombs go into inventory slot 20 and the tick lets the client see them; with no bomb
        // used yet the HUD shows no timer text.
        game.caster.method_31548().method_5447(20, new class_1799(ModItems.BOMB, 2));
        client.tick();
        assertTrue(bombTexts(client.renderHud()).isEmpty());

        // X spends one bomb, 2 down to 1, field_6008 on the caster becomes 100, and the HUD then
        // draws one timer line reading 5.
        tap(GLFW.GLFW_KEY_X);
        assertEquals(1, game.caster.method_31548().method_5438(20).method_7947());
        assertEquals(100, game.caster.field_6008);
        List<class_332.Text> texts = bombTexts(client.renderHud());
        assertEquals(1, texts.size());
        class_332.Text text = texts.get(0);
        assertEquals("Bomb: 5", text.text());
        // The text is centred on 427 / 2 = 213, its left edge plus half its width, and sits 44
        // above the bottom edge at 240.
        assertEquals(427 / 2, text.x() + client.client.field_1772.width(text.text()) / 2);
        assertEquals(240 - 44, text.y());

        // With field_1842 set the timer is not drawn; the flag is reset afterwards so it does not
        // stay on.
        client.client.field_1690.field_1842 = true;
        assertTrue(bombTexts(client.renderHud()).isEmpty());
        client.client.field_1690.field_1842 = false;
    }

    @Test
    void bombKeySendsNothingWithoutABombOrWhileTheTimerRuns() {
        // The server holds a bomb the client has not been told about yet: the client's gate decides.
        game.caster.method_31548().method_5447(20, new class_1799(ModItems.BOMB, 1));
        client.press(GLFW.GLFW_KEY_X);
        // Firing only the end-of-tick handler reads the key without a full tick, so the client
        // still knows of no bomb and the count stays 1.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client.client);
        assertEquals(1, game.caster.method_31548().method_5438(20).method_7947());

        // A full tick informs the client, so this press spends the bomb and empties slot 20.
        tap(GLFW.GLFW_KEY_X);
        assertTrue(game.caster.method_31548().method_5438(20).method_7960());
        // A new bomb is given and seen, but the timer from the last bomb still runs, so the next
        // press leaves the count at 1.
        game.caster.method_31548().method_5447(20, new class_1799(ModItems.BOMB, 1));
        client.tick();
        tap(GLFW.GLFW_KEY_X);
        assertEquals(1, game.caster.method_31548().method_5438(20).method_7947());
    }

    @Test
    void bombTimerRoundsUpToWholeSeconds() {
        // 78 ticks are 3.9 s: shown as 4 until the fourth-last second has fully passed.
        ServerPlayNetworking.send(game.caster, new BombTimerPayload(78));
        assertEquals(List.of("Bomb: 4"), bombTexts(client.renderHud()).stream().map(class_332.Text::text).toList());
    }

    @Test
    void timeStopPayloadStopsTheClientPlayer() {
        // The player is given motion and a tick lets the client take it, so the check after
        // acquire shows the stop payload cleared it.
        game.caster.method_18799(new class_243(0.4, 0.1, -0.3));
        client.tick();
        // Any object serves as the owner key; releasing with the same one ends the stop on the
        // client.
        Object owner = new Object();
        ClockTimeStopState.acquire(owner, game.caster);
        assertTrue(ClockTimeStopClient.isStopped());
        assertEquals(class_243.field_1353, client.client.field_1724.method_18798());
        ClockTimeStopState.release(owner);
        assertFalse(ClockTimeStopClient.isStopped());
    }

    @Test
    void leavingTheWorldClearsTheClientState() {
        // State is built up in every client job first: a bomb timer, top-down on, sneak focus held
        // for one tick, and a time stop owned by this test.
        game.caster.method_31548().method_5447(20, new class_1799(ModItems.BOMB, 2));
        client.tick();
        tap(GLFW.GLFW_KEY_X);
        tap(GLFW.GLFW_KEY_V);
        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        client.tick();
        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        ClockTimeStopState.acquire(this, game.caster);
        assertTrue(FamiliarAppearance.focused());

        // A disconnect on the server drops the stub client, and every piece of client state
        // returns to its default, including a familiar blend of 0.
        game.server.disconnect(game.caster);
        assertFalse(client.isConnected());
        assertFalse(ClockTimeStopClient.isStopped());
        assertFalse(TopDownView.isEnabled());
        assertSame(class_5498.field_26664, client.client.field_1690.method_31044());
        assertFalse(FamiliarAppearance.focused());
        assertEquals(0.0F, FamiliarAppearance.blend(1.0F));

        // After reconnecting with a new stub, no timer is shown and the remaining bomb can be
        // spent, so the bomb timer gate was cleared as well.
        game.server.connect(game.caster);
        client = new StubClient(game.caster);
        client.join();
        client.tick();
        assertTrue(bombTexts(client.renderHud()).isEmpty());
        tap(GLFW.GLFW_KEY_X);
        assertTrue(game.caster.method_31548().method_5438(20).method_7960());
    }

    @Test
    void hitboxOverlayFadesInWhileFocusedAndIsDrawnAboveThePlayer() {
        game.caster.method_5814(3.0, 2.0, -5.0);
        // The view is on but focus is not held, so no ring is submitted.
        tap(GLFW.GLFW_KEY_V);
        assertTrue(client.renderWorld(0.0F).submissions().isEmpty());

        // While sneaking, the ring's alpha rises every tick until it holds at 1, which it reaches
        // within eight ticks.
        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        float last = -1.0F;
        for (int i = 0; i < 8; i++) {
            client.tick();
            float alpha = ring().buffer().vertices.get(0).a;
            assertTrue(alpha > last || alpha == 1.0F, "tick " + i + ": " + alpha);
            last = alpha;
        }
        assertEquals(1.0F, last);
        // At the end of the tick (partial 1) the ring sits 2 blocks above the player's feet.
        class_11785.Submission ring = single(client.renderWorld(1.0F));
        assertEquals("hitpoint.png", texture(ring));
        // Vertex positions are relative to the camera, so the camera position is added back; the
        // four corners average to the ring's centre at x 3, z -5, and each lies at y 2 + 2 = 4.
        class_243 camera = client.client.field_1773.method_19418().method_71156();
        double x = 0, z = 0;
        for (class_4588.Vertex v : ring.buffer().vertices) {
            x += v.x / 4.0;
            z += v.z / 4.0;
            assertEquals(4.0, v.y + camera.field_1351, 1e-4);
        }
        assertEquals(3.0, x + camera.field_1352, 1e-4);
        assertEquals(-5.0, z + camera.field_1350, 1e-4);

        // After release the alpha falls every tick, and only the first tick may still read 1;
        // after ten ticks and one more, nothing is drawn.
        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        for (int i = 0; i < 10; i++) {
            client.tick();
            float alpha = ring().buffer().vertices.get(0).a;
            assertTrue(alpha < last || (i == 0 && alpha == 1.0F), "fade tick " + i + ": " + alpha);
            last = alpha;
        }
        client.tick();
        assertTrue(client.renderWorld(0.0F).submissions().isEmpty());

        // Focus released during the fade-in fades out from where the ring was, not from full.
        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        for (int i = 0; i < 3; i++) client.tick();
        // Three ticks in, the ring is part way up; one tick after release its alpha at partial 0
        // equals that same value.
        float midway = ring().buffer().vertices.get(0).a;
        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        client.tick();
        assertEquals(midway, ring().buffer().vertices.get(0).a, EPS);
    }

    @Test
    void familiarLookFollowsSneakingAndBlendsBetweenTicks() {
        // The focus value rises 3/8 a tick, capped at 1, and blend interpolates between the last
        // two tick values by the partial tick.
        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        client.tick();
        assertTrue(FamiliarAppearance.focused());
        // After one tick, halfway between 0 and 3/8 is 3/16.
        assertEquals(3.0F / 16.0F, FamiliarAppearance.blend(0.5F), EPS);
        // After three ticks the value would be 9/8, so it is capped to 1.
        client.tick();
        client.tick();
        assertEquals(1.0F, FamiliarAppearance.blend(1.0F), EPS);
        // A fourth tick leaves both ends at 1, so any partial gives 1.
        client.tick();
        assertEquals(1.0F, FamiliarAppearance.blend(0.5F), EPS);

        client.hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // One tick after release the value falls 3/8, from 1 to 5/8, while partial 0 still gives
        // the old 1.
        client.tick();
        assertFalse(FamiliarAppearance.focused());
        assertEquals(1.0F, FamiliarAppearance.blend(0.0F), EPS);
        assertEquals(5.0F / 8.0F, FamiliarAppearance.blend(1.0F), EPS);
    }

    @Test
    void emitterScreenDrawsPanelSlotFramesHintAndTitles() {
        // A block is set at 0, -1, 3, so the emitter item can be used on its top face and placed
        // one block up.
        class_2338 below = new class_2338(0, -1, 3);
        game.world.method_8501(below, class_2246.field_10340.method_9564());
        class_1799 stack = TestGame.hold(game.caster, "enemy_emitter", 1);
        new class_3225(game.caster).method_14262(game.caster, game.world, stack, class_1268.field_5808,
                new class_3965(new class_243(0.5, 0.0, 3.5), class_2350.field_11036, below, false));
        class_2338 pos = below.method_10093(class_2350.field_11036);
        // Using an empty hand on the placed emitter opens its menu on the server, and the client
        // screen is built from that menu.
        new class_3225(game.caster).method_14262(game.caster, game.world, class_1799.field_8037, class_1268.field_5808,
                new class_3965(new class_243(0.5, 1.0, 3.5), class_2350.field_11036, pos, false));
        EnemyEmitterMenu menu = assertInstanceOf(EnemyEmitterMenu.class, game.caster.field_7512);
        EnemyEmitterBlockEntity emitter = (EnemyEmitterBlockEntity) game.world.method_8321(pos);

        class_332 g = client.openScreen(menu, emitter.method_5476());
        assertInstanceOf(EnemyEmitterScreen.class, client.client.currentScreen);
        // The 176 by 166 panel is centred in the 427 by 240 area, which puts its corner at 125,
        // 37.
        int x = (427 - 176) / 2;
        int y = (240 - 166) / 2;
        // The panel fill is drawn first, before any slot frame.
        assertEquals(new class_332.Fill(x, y, x + 176, y + 166, 0xFF78BBCB), g.fills.get(0));
        // The card slot's frame is gold; each of the 36 player slots gets a blue one (first hotbar slot here).
        assertTrue(g.fills.contains(new class_332.Fill(x + 79, y + 33, x + 97, y + 51, 0xFFE6C77A)));
        // Frames are counted by colour, so no other fill may share the player-slot colour.
        assertEquals(36, g.fills.stream().filter(f -> f.color() == 0xFF54879C).count());
        // The first hotbar slot's frame sits at 7, 141 from the panel corner and is 18 square.
        assertTrue(g.fills.contains(new class_332.Fill(x + 7, y + 141, x + 25, y + 159, 0xFF54879C)));
        List<String> texts = g.texts.stream().map(class_332.Text::text).toList();
        assertTrue(texts.contains("Place a spell card in the slot"), texts.toString());
        // The title and the inventory label are matched on exact text, position and colour.
        assertTrue(g.texts.contains(new class_332.Text("Enemy Emitter", x + 8, y + 6, 0xFFE3F5FF, false)), texts.toString());
        assertTrue(g.texts.contains(new class_332.Text(class_2561.method_43471("container.inventory").getString(),
                x + 8, y + 72, 0xFFB8D2DF, false)), texts.toString());
    }

    @Test
    void eachEntityTypeGetsItsRendererAndTheVanillaLayerPathsSubmitQuads() {
        // The two laser types share one renderer class.
        assertInstanceOf(DanmakuRenderer.class, client.renderer(ModEntities.DANMAKU));
        assertInstanceOf(FamiliarRenderer.class, client.renderer(ModEntities.FAMILIAR));
        assertInstanceOf(FireRatLaserRenderer.class, client.renderer(ModEntities.FIRE_RAT_LASER));
        assertInstanceOf(FireRatLaserRenderer.class, client.renderer(ModEntities.LONG_NECK_JEWEL_LASER));

        // A SHARD bullet at 1, 2, 3 with hue 5; the extracted state must carry the variant, the
        // hue and the third coordinate 3.
        DanmakuEntity bullet = new DanmakuEntity(ModEntities.DANMAKU, game.world)
                .setup(new class_243(1.0, 2.0, 3.0), new class_243(0.0, 0.0, 1.0), 0.3, DanmakuType.SHARD, 5, 1.0F, null);
        DanmakuRenderState bulletState = (DanmakuRenderState) state(bullet);
        assertSame(DanmakuType.SHARD, bulletState.variant);
        assertEquals(5, bulletState.hue);
        assertEquals(3.0, bulletState.field_53327, EPS);

        class_243 origin = new class_243(0.5, 1.0, 0.5);
        // The laser state's field_53326 matches the origin's 1.0, but it is moved horizontally:
        // the offset is nonzero and its cross product with dx, dz is 0, so it lies along the
        // laser's own direction.
        FireRatLaserEntity laser = new FireRatLaserEntity(ModEntities.FIRE_RAT_LASER, game.world)
                .setup(origin, 0.3, SpellSource.player(game.caster), 3);
        class_10017 laserState = state(laser);
        assertEquals(1.0, laserState.field_53326, EPS);
        double ox = laserState.field_53325 - origin.field_1352;
        double oz = laserState.field_53327 - origin.field_1350;
        assertTrue(Math.hypot(ox, oz) > 0.0);
        assertEquals(0.0, ox * laser.dz() - oz * laser.dx(), 1e-5);

        // A controlled familiar with no flash or charge draws one flat quad, with all four
        // vertices sharing a y and the same light value.
        FamiliarEntity familiar = new FamiliarEntity(ModEntities.FAMILIAR, game.world)
                .setupControlled(new class_243(2.0, 1.0, 4.0), 100);
        class_11785.Submission idle = single(client.renderEntity(familiar, 1.0F));
        assertEquals("familiar.png", texture(idle));
        for (class_4588.Vertex v : idle.buffer().vertices) {
            assertEquals(idle.buffer().vertices.get(0).y, v.y, 1e-5);
            assertEquals(15728880, v.light);
        }
        // Texture choice: a cirno flash of 0 gives its flash texture; a scarlet charge of -2 then
        // overrides it; with the flash at -1, a charge of 0 gives the charge texture; with both
        // off, a charge frame gives in_charge.
        familiar.setCirnoFlash(0);
        assertEquals("eosd_cirno_flash.png", texture(single(client.renderEntity(familiar, 1.0F))));
        familiar.setScarletCharge(-2);
        assertEquals("scarlet_flash.png", texture(single(client.renderEntity(familiar, 1.0F))));
        familiar.setCirnoFlash(-1);
        familiar.setScarletCharge(0);
        assertEquals("scarlet_charge.png", texture(single(client.renderEntity(familiar, 1.0F))));
        familiar.setScarletCharge(-1);
        familiar.setChargeFrame(20, 1.0F, 0.0F);
        class_11785.Submission charge = single(client.renderEntity(familiar, 1.0F));
        assertEquals("in_charge.png", texture(charge));
        // The charge frame's alpha is 0.5 × 128 / 255, about 0.251.
        assertEquals(0.5F * 128 / 255.0F, charge.buffer().vertices.get(0).a, 1e-5);
    }

    @Test
    void mixinLogicCameraPanLockAndArrowKeys() {
        game.caster.method_5814(10.0, 5.0, 20.0);
        tap(GLFW.GLFW_KEY_V);
        // Right after enabling, with no pan or lock, the camera follows whatever x is passed in.
        assertEquals(10.0, TopDownView.cameraX(10.0), EPS);
        // At view yaw 0 screen-right is -X and screen-up +Z.
        TopDownView.pan(1.0, 0.0);
        TopDownView.pan(0.0, 2.0);
        assertEquals(9.0, TopDownView.cameraX(10.0), EPS);
        assertEquals(22.0, TopDownView.cameraZ(20.0), EPS);
        // At view yaw 90 screen-right is -Z and screen-up -X; the pan stays in world space.
        tap(GLFW.GLFW_KEY_PERIOD);
        TopDownView.pan(1.0, 1.0);
        // From 9, 22, a right pan moves -Z to 21 and an up pan moves -X to 8.
        assertEquals(8.0, TopDownView.cameraX(10.0), EPS);
        assertEquals(21.0, TopDownView.cameraZ(20.0), EPS);
        // Locking records y 5 as the base and freezes the panned spot, so any player x, z passed
        // in gives 8 and 21.
        tap(GLFW.GLFW_KEY_H);
        assertEquals(5.0, TopDownView.lockBaseY(), EPS);
        assertEquals(8.0, TopDownView.cameraX(-50.0), EPS);
        assertEquals(21.0, TopDownView.cameraZ(70.0), EPS);
        // Turning the view off and on again drops both the lock and the pan.
        tap(GLFW.GLFW_KEY_V);
        tap(GLFW.GLFW_KEY_V);
        assertEquals(-50.0, TopDownView.cameraX(-50.0), EPS);

        // TopDownKeys reports each arrow key while it is held and false once it is released.
        assertFalse(TopDownKeys.isUp());
        client.hold(GLFW.GLFW_KEY_UP, true);
        client.hold(GLFW.GLFW_KEY_RIGHT, true);
        assertTrue(TopDownKeys.isUp() && TopDownKeys.isRight());
        assertFalse(TopDownKeys.isDown() || TopDownKeys.isLeft());
        client.hold(GLFW.GLFW_KEY_UP, false);
        client.hold(GLFW.GLFW_KEY_RIGHT, false);
        assertFalse(TopDownKeys.isUp());
    }

    @Test
    void topDownMovementSpeedAndDirectionForEachViewYawAndFocus() {
        // Unfocused speed is 12 times 0.0578 and focused speed 6 times, so focus halves it.
        double fast = 12 * 0.0578;
        double slow = 6 * 0.0578;
        // Forward along each cardinal yaw goes where that yaw faces; input x is strafe to the left.
        double[][] facing = {{0, 0, 1}, {90, -1, 0}, {180, 0, -1}, {270, 1, 0}};
        for (double[] f : facing) {
            TopDownMovement.Horizontal forward = TopDownMovement.horizontal(0, 1, f[0], false);
            assertEquals(f[1] * fast, forward.x(), EPS, "yaw " + f[0]);
            assertEquals(f[2] * fast, forward.z(), EPS, "yaw " + f[0]);
            // Left strafe is forward turned a quarter turn; at yaw 0 that gives x = 1 × slow, z =
            // 0.
            TopDownMovement.Horizontal left = TopDownMovement.horizontal(1, 0, f[0], true);
            assertEquals(f[2] * slow, left.x(), EPS, "yaw " + f[0]);
            assertEquals(-f[1] * slow, left.z(), EPS, "yaw " + f[0]);
        }
        // Diagonal input is normalised, so its length is the plain forward speed, not fast times
        // root 2.
        TopDownMovement.Horizontal diagonal = TopDownMovement.horizontal(1, 1, 0, false);
        assertEquals(fast, Math.hypot(diagonal.x(), diagonal.z()), EPS);
        // No input gives zero motion, whatever the yaw or focus.
        assertEquals(new TopDownMovement.Horizontal(0, 0), TopDownMovement.horizontal(0, 0, 90, true));
    }

    /**
     * Press then tick, so the end-of-tick handler reads the key exactly once.
     */
    private void tap(int key) {
        client.press(key);
        client.tick();
    }

    private class_1657.Message lastMessage() {
        List<class_1657.Message> messages = client.client.field_1724.messages;
        // Newest message the client player received; with none at all, the get throws.
        return messages.get(messages.size() - 1);
    }

    private int reportedHeight() {
        Matcher m = HEIGHT.matcher(lastMessage().text().getString());
        assertTrue(m.find(), lastMessage().text().getString());
        return Integer.parseInt(m.group(1));
    }

    /**
     * Only HUD lines starting with Bomb, so other HUD text does not change the counts.
     */
    private static List<class_332.Text> bombTexts(class_332 g) {
        return g.texts.stream().filter(t -> t.text().startsWith("Bomb")).toList();
    }

    private class_11785.Submission ring() {
        // The ring drawn at partial tick 0; this fails unless exactly one quad is submitted.
        return single(client.renderWorld(0.0F));
    }

    private static class_11785.Submission single(class_11659 queue) {
        // Requires exactly one submission of four vertices, a single quad, or the test fails.
        assertEquals(1, queue.submissions().size());
        class_11785.Submission s = queue.submissions().get(0);
        assertEquals(4, s.buffer().vertices.size());
        return s;
    }

    private static String texture(class_11785.Submission s) {
        // The file name of the first texture in the submission's render type, such as
        // hitpoint.png, without its folder.
        String path = s.renderType().setup().textures().values().iterator().next().method_12832();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class_10017 state(class_1297 entity) {
        // The renderer is cast raw so any entity can be passed in; extraction uses partial tick 1.
        return ((class_897) client.renderer(entity.method_5864())).extract(entity, 1.0F);
    }
}
