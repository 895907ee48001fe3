/*
 * Exercises the emitter block end to end through server-side interaction. It covers placing the
 * block, moving cards in and out of its one-slot menu, binding a spell remote and triggering
 * casts, the remote's refusals, the teardown of a running cast, saving the slot, and rejecting
 * non-card stacks. Every test builds a fresh scene and turns the caster to yaw 90, so that EMITTER
 * lies ahead of them. Helpers at the bottom route each action through class_3225 use calls, as a
 * player's click would. Results are read back from the world, the caster's inventory and the last
 * chat message, and casts advance by ticking the server.
 */
package com.torrolin.cirnodanmaku.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrolin.cirnodanmaku.TestGame;
import com.torrolin.cirnodanmaku.entity.DanmakuEntity;
import com.torrolin.cirnodanmaku.entity.ModEntities;
import com.torrolin.cirnodanmaku.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_10712;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The enemy emitter, its menu and the spell remote. The caster stands at the origin looking west
 * (-X) and places the emitter three blocks ahead of it, on stone.
 */
class EnemyEmitterTest {
    /**
     * The block at x -3 spans -3 to -2, so its centre is -2.5, 0.5, 0.5; the sound position and
     * bullet offsets below are measured from it.
     */
    private static final class_2338 EMITTER = new class_2338(-3, 0, 0);
    private static final class_243 CENTRE = new class_243(-2.5, 0.5, 0.5);

    private TestGame game;
    private class_3222 caster;

    @BeforeEach
    void start() {
        game = TestGame.scene();
        caster = game.caster;
        // Yaw 90 makes the caster look west; the placed emitter then faces east, back toward the
        // caster.
        caster.method_36456(90.0F);
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void placingTheEmitterFacesItTowardThePlayer() {
        place();

        class_2680 state = game.world.method_8320(EMITTER);
        assertSame(ModBlocks.ENEMY_EMITTER, state.method_26204());
        // East, the opposite of the caster's westward look.
        assertEquals(class_2350.field_11034, state.method_11654(EnemyEmitterBlock.FACING));
        assertInstanceOf(EnemyEmitterBlockEntity.class, game.world.method_8321(EMITTER));
    }

    @Test
    void menuTakesOneCardAndShiftClickMovesStacks() {
        place();
        class_1661 inventory = caster.method_31548();
        inventory.method_5447(9, card("perfect_freeze_card"));
        inventory.method_5447(10, card("demarcation_card"));
        inventory.method_5447(11, new class_1799(TestGame.item("bomb"), 3));
        class_1703 menu = openMenu();

        assertInstanceOf(EnemyEmitterMenu.class, menu);
        // One card slot plus 27 main inventory slots plus 9 hotbar slots. So menu index 1 is
        // inventory slot 9, 2 is slot 10, 3 is slot 11, and 28 + h is hotbar slot h.
        assertEquals(1 + 27 + 9, menu.field_7761.size());
        // Shift-moving menu index 1 carries the card from inventory slot 9 into the card slot at
        // index 0.
        menu.method_7601(caster, 1);
        assertSame(TestGame.item("perfect_freeze_card"), menu.method_7611(0).method_7677().method_7909());
        assertTrue(inventory.method_5438(9).method_7960());
        // The slot is full: a second card stays where it is.
        assertTrue(menu.method_7601(caster, 2).method_7960());
        assertSame(TestGame.item("demarcation_card"), inventory.method_5438(10).method_7909());
        // The card goes back to the inventory.
        menu.method_7601(caster, 0);
        assertTrue(menu.method_7611(0).method_7677().method_7960());
        assertEquals(1, inventory.method_18861(TestGame.item("perfect_freeze_card")));
        // Other items go from the main inventory to the hotbar and back, never into the card slot.
        menu.method_7601(caster, 3);
        assertTrue(inventory.method_5438(11).method_7960());
        // The bombs land in some hotbar slot; the test finds which one rather than assuming slot
        // 0.
        int hotbar = hotbarSlotOf(inventory, TestGame.item("bomb"));
        assertTrue(hotbar >= 0);
        assertTrue(menu.method_7611(0).method_7677().method_7960());
        // Moving them back from that hotbar slot leaves no bombs in the hotbar while the total
        // stays 3.
        menu.method_7601(caster, 28 + hotbar);
        assertEquals(-1, hotbarSlotOf(inventory, TestGame.item("bomb")));
        assertEquals(3, inventory.method_18861(TestGame.item("bomb")));
    }

    @Test
    void remoteUsedOnTheEmitterBindsToIt() {
        place();
        class_1799 remote = TestGame.hold(caster, "spell_remote", 1);
        // The remote is used on the east face, the side the emitter points toward.
        useOnBlock(remote, EMITTER, class_2350.field_11034);

        assertNull(caster.field_7512, "binding does not open the menu");
        // The bound position shows in both the chat message and the remote's tooltip.
        assertEquals("Linked to emitter at -3, 0, 0", lastMessage());
        List<String> tooltip = new ArrayList<>();
        remote.method_7909().method_67187(remote, class_1792.class_9635.field_51353, class_10712.field_56318,
                line -> tooltip.add(line.getString()), class_1836.field_41070);
        assertTrue(tooltip.contains("Linked to emitter at -3, 0, 0"), tooltip.toString());
    }

    @Test
    void boundRemoteMakesTheEmitterCastItsCard() {
        EnemyEmitterBlockEntity emitter = placeWithCard("sacred_treasure_orb_card");
        class_1799 remote = boundRemote();

        useRemote(remote);
        // The first use declares the card, and the declare sound must be played at CENTRE rather
        // than at the caster.
        assertEquals("Declared: Sacred Treasure Orb Card", lastMessage());
        assertTrue(emitter.isCasting());
        assertTrue(game.world.sounds.stream().anyMatch(s -> s.sound() == ModSounds.SPELL_DECLARE
                && new class_243(s.x(), s.y(), s.z()).equals(CENTRE)), "declared from the block's centre");
        // A second use while the cast runs is refused with the busy message.
        useRemote(remote);
        assertEquals("The emitter is still casting", lastMessage());

        // After 90 ticks bullets exist, and a mean X offset from CENTRE above 2 shows they travel
        // east.
        game.server.tick(90);
        List<? extends DanmakuEntity> bullets = bullets();
        assertFalse(bullets.isEmpty());
        double ahead = bullets.stream().mapToDouble(b -> b.method_23317() - CENTRE.field_1352).average().orElse(0);
        assertTrue(ahead > 2.0, "bullets go toward FACING (east), mean offset " + ahead);
        // Range is measured from the emitter: a bullet carried 31 blocks from it is gone.
        DanmakuEntity far = bullets.getFirst();
        // The bullet ends up at x 28.5, only 28.5 blocks from the caster at the origin, so its
        // removal shows the distance is taken from the emitter, 31 blocks away.
        far.method_5814(CENTRE.field_1352 + 31.0, far.method_23318(), CENTRE.field_1350);
        game.server.tick();
        assertTrue(far.method_31481());
        float health = caster.method_6032();
        // Up to 900 more ticks let the cast run out; the caster's health must have dropped in that
        // time.
        for (int t = 0; t < 900 && emitter.isCasting(); t++) game.server.tick();
        assertTrue(caster.method_6032() < health, "the player who triggered it can be hit");
        assertFalse(emitter.isCasting(), "the cast ended");
        // Once isCasting is false, the same remote starts a new cast.
        useRemote(remote);
        assertTrue(emitter.isCasting(), "a new cast starts once the last one ended");
    }

    @Test
    void remoteRefusals() {
        EnemyEmitterBlockEntity emitter = place();
        // An unbound remote is refused before anything about an emitter is checked.
        useRemote(TestGame.hold(caster, "spell_remote", 1));
        assertEquals("This remote is not linked to an emitter", lastMessage());

        class_1799 remote = boundRemote();
        // A bound remote on an emitter with an empty slot is refused without starting a cast.
        useRemote(remote);
        assertEquals("The emitter has no spell card", lastMessage());
        assertFalse(emitter.isCasting());

        // The test world marks the emitter's chunk unloaded for one use, and loads it again before
        // the next case.
        game.world.setChunkLoaded(EMITTER, false);
        useRemote(remote);
        assertEquals("The linked emitter is not loaded", lastMessage());
        game.world.setChunkLoaded(EMITTER, true);

        // With the block removed, the remote reports the emitter as gone.
        game.world.method_8650(EMITTER, false);
        useRemote(remote);
        assertEquals("The linked emitter is gone", lastMessage());

        // A second world is added and the caster moved into it, with an emitter placed at the same
        // coordinates there; the remote still refuses, because its binding belongs to the first
        // world.
        class_3218 nether = game.server.addWorld(class_5321.method_29179(class_7924.field_41223,
                class_2960.method_60656("the_nether")), 0L);
        caster.method_48105(nether, 0.0, 0.0, 0.0, Set.of(), 90.0F, 0.0F, false);
        nether.method_8501(EMITTER, ModBlocks.ENEMY_EMITTER.method_9564());
        useRemote(remote);
        assertEquals("The linked emitter is in another dimension", lastMessage());
    }

    @Test
    void takingOutOrChangingTheCardOrBreakingTheBlockStopsTheCast() {
        EnemyEmitterBlockEntity emitter = placeWithCard("perfect_freeze_card");
        class_1799 remote = boundRemote();

        // Each phase starts a cast, waits for bullets, makes one change and ticks once before
        // checking that the bullets are removed.
        castUntilBullets(remote);
        // Shift-moving menu index 0 takes the card out of the slot.
        openMenu().method_7601(caster, 0);
        game.server.tick();
        assertTrue(bullets().isEmpty(), "taking the card out removes the bullets");
        assertFalse(emitter.isCasting());

        // The menu is closed before the slot is set directly on the block entity.
        caster.method_7346();
        emitter.method_5447(0, card("perfect_freeze_card"));
        castUntilBullets(remote);
        // Replacing the card with a different one while the cast runs counts as a change.
        emitter.method_5447(0, card("demarcation_card"));
        game.server.tick();
        assertTrue(bullets().isEmpty(), "changing the card removes the bullets");

        castUntilBullets(remote);
        // Removing the block ends the cast and drops exactly one stack, the demarcation card that
        // was in the slot.
        game.world.method_8650(EMITTER, false);
        game.server.tick();
        assertTrue(bullets().isEmpty(), "breaking the block removes the bullets");
        assertEquals(1, game.world.droppedStacks.size());
        assertSame(TestGame.item("demarcation_card"), game.world.droppedStacks.getFirst().method_7909());
    }

    @Test
    void cardSlotIsSavedAndLoaded() {
        EnemyEmitterBlockEntity emitter = placeWithCard("demarcation_card");
        // The slot is written into a class_11372 and then read into a new block entity at the same
        // position and state; the item and its count of 1 must survive.
        class_11372 saved = new class_11372();
        emitter.method_71403(saved);

        EnemyEmitterBlockEntity loaded = new EnemyEmitterBlockEntity(EMITTER, game.world.method_8320(EMITTER));
        loaded.method_58690(saved.toReadView());
        assertSame(TestGame.item("demarcation_card"), loaded.method_5438(0).method_7909());
        assertEquals(1, loaded.method_5438(0).method_7947());
    }

    @Test
    void staleCastStopsWhenTheGenerationChanges() {
        EnemyEmitterBlockEntity emitter = placeWithCard("perfect_freeze_card");
        class_1799 remote = boundRemote();
        castUntilBullets(remote);
        List<? extends DanmakuEntity> old = bullets();

        // The card is changed and a cast started right away. After one tick the old cast's bullets
        // are removed, yet the old cast finishing must not clear the new cast's running state.
        emitter.method_5447(0, card("demarcation_card"));
        useRemote(remote);
        game.server.tick();
        assertTrue(old.stream().allMatch(DanmakuEntity::method_31481), "the old cast's bullets are gone");
        assertTrue(emitter.isCasting(), "the old cast's finish does not end the new one");
        useRemote(remote);
        assertEquals("The emitter is still casting", lastMessage());
    }

    @Test
    void refusedStackIsNotTakenByTheSlot() {
        EnemyEmitterBlockEntity emitter = placeWithCard("perfect_freeze_card");
        class_1799 bomb = new class_1799(TestGame.item("bomb"), 1);

        // method_5437 returns true for a card in slot 0 and false for a bomb or for slot 1, and
        // direct sets of those refused stacks leave slot 0 holding the original card.
        assertTrue(emitter.method_5437(0, card("demarcation_card")));
        assertFalse(emitter.method_5437(0, bomb));
        assertFalse(emitter.method_5437(1, card("demarcation_card")));
        emitter.method_5447(0, bomb);
        emitter.method_5447(1, card("demarcation_card"));
        assertSame(TestGame.item("perfect_freeze_card"), emitter.method_5438(0).method_7909());
        // The menu's card slot refuses the bomb as well.
        assertFalse(openMenu().method_7611(0).method_7680(bomb));
    }

    // ---- driving the game ----

    /** The caster uses an emitter item on the stone floor under EMITTER. */
    private EnemyEmitterBlockEntity place() {
        // Stone is set under EMITTER first, and the emitter item is used on its top face, so the
        // new block lands at EMITTER.
        class_2338 floor = EMITTER.method_10093(class_2350.field_11033);
        game.world.method_8501(floor, class_2246.field_10340.method_9564());
        useOnBlock(TestGame.hold(caster, "enemy_emitter", 1), floor, class_2350.field_11036);
        return (EnemyEmitterBlockEntity) game.world.method_8321(EMITTER);
    }

    /** Places the emitter and shift-clicks the card into it from the caster's inventory. */
    private EnemyEmitterBlockEntity placeWithCard(String card) {
        EnemyEmitterBlockEntity emitter = place();
        caster.method_31548().method_5447(9, card(card));
        // Inventory slot 9 is menu index 1; the menu is closed afterwards so later uses start with
        // no menu open.
        openMenu().method_7601(caster, 1);
        caster.method_7346();
        return emitter;
    }

    /** Uses the emitter with an empty hand; returns the menu it opened. */
    private class_1703 openMenu() {
        // The main hand is emptied first, so the use reaches the block's empty-hand path and opens
        // the menu rather than binding a remote.
        caster.method_6122(class_1268.field_5808, class_1799.field_8037);
        useOnBlock(class_1799.field_8037, EMITTER, class_2350.field_11034);
        return caster.field_7512;
    }

    private class_1799 boundRemote() {
        class_1799 remote = TestGame.hold(caster, "spell_remote", 1);
        useOnBlock(remote, EMITTER, class_2350.field_11034);
        return remote;
    }

    private void useOnBlock(class_1799 stack, class_2338 pos, class_2350 side) {
        // The hit is placed at the centre of pos, on the given side.
        new class_3225(caster).method_14262(caster, caster.method_73183(), stack, class_1268.field_5808,
                new class_3965(class_243.method_24953(pos), side, pos, false));
    }

    private void useRemote(class_1799 remote) {
        caster.method_6122(class_1268.field_5808, remote);
        // The remote is put back in the main hand before use, since steps such as openMenu empty
        // it.
        new class_3225(caster).method_14256(caster, caster.method_73183(), remote, class_1268.field_5808);
    }

    private void castUntilBullets(class_1799 remote) {
        useRemote(remote);
        // Ticks up to 100 times until at least one live bullet exists.
        for (int t = 0; t < 100 && bullets().isEmpty(); t++) game.server.tick();
        assertFalse(bullets().isEmpty());
    }

    private List<? extends DanmakuEntity> bullets() {
        // Only entities not yet marked removed count as bullets.
        return game.world.method_18198(ModEntities.DANMAKU, b -> !b.method_31481());
    }

    private String lastMessage() {
        List<String> messages = caster.messageStrings();
        // Throws if the caster has been sent no message.
        return messages.getLast();
    }

    private static class_1799 card(String id) {
        return new class_1799(TestGame.item(id), 1);
    }

    private static int hotbarSlotOf(class_1661 inventory, class_1792 item) {
        // Searches hotbar slots 0 to 8 only, returning -1 when the item is absent.
        for (int i = 0; i < 9; i++) if (inventory.method_5438(i).method_7909() == item) return i;
        return -1;
    }
}
