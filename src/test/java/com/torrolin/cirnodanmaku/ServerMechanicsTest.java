/*
 * Drives the bomb, the one-up, the clock time stop and top-down mode on a test server, the way
 * client packets and server ticks reach them. It then checks the resulting player state, removed
 * entities, particles, sounds and the payloads each player's connection was sent. Each test gets a
 * fresh TestGame scene, with a caster at the origin and a target six blocks ahead. The static
 * networking hooks on ServerPlayNetworking are replaced before each test and restored after it.
 * Client-to-server traffic goes through clientSends, which round-trips the payload through its
 * registered codec before handing it to the server's receiver.
 */
package com.torrolin.cirnodanmaku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolin.cirnodanmaku.entity.ClockTimeStopState;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.DanmakuType;
import com.torrolin.cirnodanmaku.entity.FireRatLaserEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.entity.TopDownHitboxState;
import com.torrolin.cirnodanmaku.item.SpellSource;
import com.torrolin.cirnodanmaku.net.BombTimerPayload;
import com.torrolin.cirnodanmaku.net.ClockTimeStopPayload;
import com.torrolin.cirnodanmaku.net.TopDownModePayload;
import com.torrolin.cirnodanmaku.net.UseBombPayload;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_8710;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 6: bomb, 1UP, clock time stop and top-down mode, driven on the server as the game and client drive them. */
class ServerMechanicsTest {
    private TestGame game;
    /**
     * Saved so stop can put back whatever sink and receive check the static hooks held before,
     * leaving later test classes unaffected.
     */
    private BiConsumer<class_3222, class_8710> savedSink;
    private Predicate<class_2960> savedReceives;

    @BeforeEach
    void start() {
        game = TestGame.scene();
        // The players' clients run the mod, so they take every S2C payload it registers (what canSend asks).
        savedSink = ServerPlayNetworking.clientSink;
        savedReceives = ServerPlayNetworking.clientReceives;
        // Payloads handed to the sink go nowhere here; assertions read what each player was sent
        // from field_13987.sent.
        ServerPlayNetworking.clientSink = (player, payload) -> { };
        ServerPlayNetworking.clientReceives = PayloadTypeRegistry.playS2C()::isRegistered;
    }

    @AfterEach
    void stop() {
        game.stop();
        ServerPlayNetworking.clientSink = savedSink;
        ServerPlayNetworking.clientReceives = savedReceives;
    }

    @Test
    void bombUsesOneBombShieldsThePlayerAndClearsTheWholeWorld() {
        // Two bombs are held, so the count of 1 afterwards shows exactly one was consumed.
        TestGame.hold(game.caster, "bomb", 2);
        // A bullet 200 blocks away shows that the clear reaches the whole world rather than a
        // radius around the player.
        DanmakuEntity farBullet = bullet(new class_243(200.0, 1.0, 200.0), 0.0);
        // Both laser kinds are built from FireRatLaserEntity with different entity types, and both
        // must be removed by the bomb.
        FireRatLaserEntity fireRat = spawn(new FireRatLaserEntity(ModEntities.FIRE_RAT_LASER, game.world));
        FireRatLaserEntity jewel = spawn(new FireRatLaserEntity(ModEntities.LONG_NECK_JEWEL_LASER, game.world));

        clientSends(game.caster, UseBombPayload.INSTANCE);

        assertEquals(1, game.caster.method_31548().method_18861(TestGame.item("bomb")));
        // field_6008 is set to 100, the same hundred ticks during which
        // hitsDuringTheBombsHundredTicksAreRefused expects damage to be refused.
        assertEquals(100, game.caster.field_6008);
        assertTrue(farBullet.method_31481() && fireRat.method_31481() && jewel.method_31481());
        assertTrue(played(ModSounds.BOMB_USE));
        // The timer payload goes only to the bomb's user; the target's connection receives none.
        assertEquals(List.of(new BombTimerPayload(100)), game.caster.field_13987.sent(BombTimerPayload.class));
        assertEquals(List.of(), game.target.field_13987.sent(BombTimerPayload.class));
    }

    @Test
    void noBombDoesNothing() {
        DanmakuEntity bullet = bullet(new class_243(0.0, 1.0, 3.0), 0.0);

        clientSends(game.caster, UseBombPayload.INSTANCE);

        // Without a bomb in the inventory the request is ignored entirely: the bullet survives,
        // and there is no counter, no sound and no payload.
        assertFalse(bullet.method_31481());
        assertEquals(0, game.caster.field_6008);
        assertFalse(played(ModSounds.BOMB_USE));
        assertEquals(List.of(), game.caster.field_13987.sent(BombTimerPayload.class));
    }

    @Test
    void hitsDuringTheBombsHundredTicksAreRefused() {
        TestGame.hold(game.caster, "bomb", 1);
        clientSends(game.caster, UseBombPayload.INSTANCE);

        // After 99 of the 100 ticks a 5-point hit is refused and health stays at 20. One more tick
        // ends the window, and the same hit then brings health to 15.
        game.server.tick(99);
        assertFalse(hurt(game.caster, 5.0F));
        assertEquals(20.0F, game.caster.method_6032());
        game.server.tick();
        assertTrue(hurt(game.caster, 5.0F));
        assertEquals(15.0F, game.caster.method_6032());
    }

    @Test
    void oneUpCancelsOneDeathThenThePlayerDies() {
        TestGame.hold(game.target, "one_up", 1);
        // Particles already in the world are counted first, so only those spawned by the saved
        // death are filtered below.
        int particles = game.world.particles.size();

        // A 100-point hit would kill; instead the one-up leaves the target at 1 health, with
        // field_6008 at 40 and the one-up item gone.
        hurt(game.target, 100.0F);

        assertTrue(game.target.method_5805());
        assertEquals(1.0F, game.target.method_6032());
        assertEquals(40, game.target.field_6008);
        assertEquals(0, game.target.method_31548().method_18861(TestGame.item("one_up")));
        // Exactly 28 particles of class_2398.field_11207 are expected among those added by the
        // one-up.
        assertEquals(28, game.world.particles.subList(particles, game.world.particles.size()).stream()
                .filter(p -> p.effect() == class_2398.field_11207).count());
        assertTrue(played(ModSounds.ONE_UP));

        // After 40 ticks that counter has run out and no one-up is left, so the same hit kills.
        game.server.tick(40);
        hurt(game.target, 100.0F);
        assertFalse(game.target.method_5805());
        assertTrue(game.target.hasDied());
    }

    @Test
    void clockCorpseFreezesTheNearestOtherPlayerUntilItsCastLetsGo() {
        TestGame.hold(game.caster, "clock_corpse_card", 1);
        TestGame.item("clock_corpse_card").method_7836(game.world, game.caster, class_1268.field_5808);

        // The freeze begins some ticks after the card is used, so the test ticks up to 300 times
        // until the target is stopped, then checks that the caster itself never is.
        assertTrue(tickUntil(() -> ClockTimeStopState.isStopped(game.target), 300));
        assertFalse(ClockTimeStopState.isStopped(game.caster));
        assertEquals(List.of(new ClockTimeStopPayload(true)), game.target.field_13987.sent(ClockTimeStopPayload.class));
        // A velocity of 0.5, 0.3, 0.5 and a field_6017 of 4.0 are set on the frozen target; one
        // tick later both are back to zero.
        game.target.method_18799(new class_243(0.5, 0.3, 0.5));
        game.target.field_6017 = 4.0;
        game.server.tick();
        assertEquals(class_243.field_1353, game.target.method_18798());
        assertEquals(0.0, game.target.field_6017);

        // When the card's cast ends it releases the freeze, and the target has then been sent
        // exactly one true and one false payload.
        assertTrue(tickUntil(() -> !ClockTimeStopState.isStopped(game.target), 300));
        assertEquals(List.of(new ClockTimeStopPayload(true), new ClockTimeStopPayload(false)),
                game.target.field_13987.sent(ClockTimeStopPayload.class));
    }

    @Test
    void aFreezeHoldsUntilEveryOwnerLetsGoOrThePlayerTurnsSpectator() {
        // Two distinct owner objects hold the same player. Releasing one keeps the freeze and
        // releasing both lifts it, with only one true and one false payload sent for the whole
        // sequence.
        Object first = new Object();
        Object second = new Object();
        ClockTimeStopState.acquire(first, game.target);
        ClockTimeStopState.acquire(second, game.target);
        ClockTimeStopState.release(first);
        assertTrue(ClockTimeStopState.isStopped(game.target));
        ClockTimeStopState.release(second);
        assertFalse(ClockTimeStopState.isStopped(game.target));
        assertEquals(List.of(new ClockTimeStopPayload(true), new ClockTimeStopPayload(false)),
                game.target.field_13987.sent(ClockTimeStopPayload.class));

        // Still held by its owner, a player who turns spectator is let go on the next tick.
        ClockTimeStopState.acquire(first, game.target);
        game.target.setSpectator(true);
        game.server.tick();
        // The false payload sent on that tick shows the spectator release happened.
        assertEquals(new ClockTimeStopPayload(false), last(game.target.field_13987.sent(ClockTimeStopPayload.class)));
        game.target.setSpectator(false);
        // Turning back from spectator does not bring the freeze back, even though first never
        // released it.
        assertFalse(ClockTimeStopState.isStopped(game.target));
    }

    @Test
    void topDownPlayersAreHitOnlyThroughTheirNarrowHitbox() {
        // A bullet and a laser pass 0.3 blocks beside the target: inside the normal box, outside the narrow one.
        clientSends(game.target, new TopDownModePayload(true));
        // The bullet starts at x 0.3, z 3 and moves along +Z; 12 ticks give it time to pass the
        // target standing at z 6.
        DanmakuEntity missing = bullet(new class_243(0.3, 1.0, 3.0), 0.5);
        laser(new class_243(0.3, 1.0, 3.0));
        game.server.tick(12);
        assertEquals(20.0F, game.target.method_6032());
        // The bullet is still alive, so no hit consumed it.
        assertFalse(missing.method_31481());

        clientSends(game.target, new TopDownModePayload(false));
        // With the mode off, a bullet on the same path damages the target.
        bullet(new class_243(0.3, 1.0, 3.0), 0.5);
        game.server.tick(12);
        assertTrue(game.target.method_6032() < 20.0F);
    }

    @Test
    void topDownModeEndsOnRejoinAndDisconnect() {
        clientSends(game.target, new TopDownModePayload(true));
        // Joining again under the same name yields a new player object, which starts with top-down
        // mode off.
        class_3222 rejoined = game.server.join(game.world, "Target", 0.0, 0.0, 6.0, 180.0F);
        assertFalse(TopDownHitboxState.isEnabled(rejoined));

        clientSends(rejoined, new TopDownModePayload(true));
        // Disconnecting also clears the flag on that player object.
        game.server.disconnect(rejoined);
        assertFalse(TopDownHitboxState.isEnabled(rejoined));
    }

    @Test
    void modSoundsReachFarTopDownPlayersOnly() {
        // Both far players stand 60 blocks from the sound, one of them in top-down mode and one
        // not.
        class_3222 farTopDown = game.server.join(game.world, "FarTopDown", 0.0, 0.0, 60.0, 0.0F);
        class_3222 farNormal = game.server.join(game.world, "FarNormal", 60.0, 0.0, 0.0, 0.0F);
        clientSends(farTopDown, new TopDownModePayload(true));
        clientSends(game.target, new TopDownModePayload(true));

        ModSounds.play(game.world, 0.0, 0.0, 0.0, ModSounds.BOMB_USE, class_3419.field_15248, 1.0F, 1.0F);

        // Each far player's sent class_2767 packets are counted: the top-down player gets exactly
        // one and the normal player none.
        assertEquals(1, farTopDown.field_13987.sent(class_2767.class).size());
        assertEquals(0, farNormal.field_13987.sent(class_2767.class).size());
        // The near top-down player hears the ordinary broadcast once, not a second copy.
        assertEquals(1, game.target.field_13987.sent(class_2767.class).size());
    }

    /** What the client's ClientPlayNetworking.send does: a round trip through the C2S codec, then the server's receiver. */
    private static void clientSends(class_3222 player, class_8710 payload) {
        // roundTrip encodes and decodes the payload, so a codec that drops a field shows up as a
        // wrong value on the server side.
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.playC2S().roundTrip(payload));
    }

    private DanmakuEntity bullet(class_243 pos, double speed) {
        // A pellet aimed along +Z from pos, owned by the caster.
        return spawn(new DanmakuEntity(ModEntities.DANMAKU, game.world)
                .setup(pos, new class_243(0.0, 0.0, 1.0), speed, DanmakuType.PELLET, 0, 1.0F, game.caster)
                .setNoSlowdown(true));
    }

    /** A fire-rat laser flying along +Z. */
    private void laser(class_243 origin) {
        // Math.PI / 2 as the angle is what gives the +Z direction; the spell source is the caster.
        spawn(new FireRatLaserEntity(ModEntities.FIRE_RAT_LASER, game.world)
                .setup(origin, Math.PI / 2.0, SpellSource.player(game.caster), 0));
    }

    private <T extends class_1297> T spawn(T entity) {
        game.world.method_8649(entity);
        return entity;
    }

    private boolean hurt(class_3222 player, float amount) {
        // Returns whether the damage was accepted; the bomb test relies on that boolean to see
        // refused hits.
        return player.method_64397(game.world, game.world.method_48963().method_48830(), amount);
    }

    private boolean played(class_3414 sound) {
        // Sounds recorded by the test world are compared by identity against the registered sound
        // object.
        return game.world.sounds.stream().anyMatch(s -> s.sound() == sound);
    }

    private boolean tickUntil(BooleanSupplier condition, int maxTicks) {
        // Returns the condition's final value, so an assertion on it fails if maxTicks pass first.
        // No tick runs when the condition already holds.
        for (int t = 0; t < maxTicks && !condition.getAsBoolean(); t++) game.server.tick();
        return condition.getAsBoolean();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list; here it is called only after payloads have been sent.
        return list.get(list.size() - 1);
    }
}
