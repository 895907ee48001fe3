// Stand-in for the game's PlayerEntity (class_1657): name, inventory and hands, abilities, spectator flag, messages received.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    /** The entity type players use (not registered). */
    public static final class_1299<class_1657> PLAYER_TYPE = class_1299.class_1300.<class_1657>method_5903((t, w) -> null,
            class_1311.field_6302).method_17687(0.6F, 1.8F).method_27299(32).method_27300(2)
            .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60656("player")));

    private final String name;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    private boolean spectator;
    private int nextSyncId;
    /** currentScreenHandler: the open menu, or null. */
    public class_1703 field_7512;
    /** Every message sent to this player, in order. */
    public final List<Message> messages = new ArrayList<>();

    protected class_1657(class_1937 world, String name) {
        super(PLAYER_TYPE, world);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new class_1661(this);
    }

    public String name() {
        return name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getAbilities */
    public class_1656 method_31549() {
        return abilities;
    }

    /** Creative mode on or off (abilities as the game sets them for the mode). */
    public void setCreative(boolean creative) {
        abilities.field_7477 = creative;
        abilities.field_7480 = creative;
        abilities.field_7478 = creative;
        if (!creative) abilities.field_7479 = false;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    protected boolean isInvulnerableTo(class_1282 source) {
        // Blocks every source here; in the game, sources that bypass invulnerability, such as the
        // void, still hurt.
        return spectator || abilities.field_7480;
    }

    @Override
    public boolean method_5863() {
        return super.method_5863() && !spectator;
    }

    /** getStackInHand: main hand is the selected hotbar slot, off hand the offhand slot. */
    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.getOffHandStack();
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.method_5447(inventory.method_67532(), stack);
        else inventory.method_5447(class_1661.OFF_HAND_SLOT, stack);
    }

    /** openHandledScreen: builds the factory's menu and makes it the open one; the sync id, or empty. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != null) method_7346();
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(nextSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        return OptionalInt.of(nextSyncId);
    }

    /** closeHandledScreen: tells the open menu it closed. */
    public void method_7346() {
        if (field_7512 != null) field_7512.method_7595(this);
        field_7512 = null;
    }

    /** sendMessage: recorded (chat, or the action bar when actionBar is true). */
    public void method_7353(class_2561 text, boolean actionBar) {
        // Messages are only recorded here; the game sends them to the client.
        messages.add(new Message(text, actionBar));
    }

    /** The received messages as plain strings. */
    public List<String> messageStrings() {
        List<String> out = new ArrayList<>();
        for (Message m : messages) out.add(m.text().getString());
        return out;
    }

    @Override
    public float method_5751() {
        return method_5715() ? 1.27F : 1.62F;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // Only crouching has its own size here; the game also resizes swimming, gliding, sleeping
        // and dying players.
        return pose == class_4050.field_18081 ? class_4048.method_18384(0.6F, 1.5F) : PLAYER_TYPE.method_18386();
    }

    /** A message received by the player. */
    public record Message(class_2561 text, boolean actionBar) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + " @ "
                + String.format("%.2f, %.2f, %.2f", method_23317(), method_23318(), method_23321()) + ", health "
                + method_6032() + "]";
    }
}
