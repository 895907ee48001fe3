// Stand-in for the game's LivingEntity (class_1309): health, hurt cooldown, damage with the ALLOW_DEATH check, hands.
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    /** Ticks a successful hit sets field_6008 to; damage is refused while field_6008 is above 0. */
    public static final int HURT_COOLDOWN = 20;

    private float health;
    private boolean dead;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.health = method_6063();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5652(class_11372 view) {
        view.method_71464("Health", health);
        view.method_71465("HurtCooldown", field_6008);
    }

    @Override
    protected void method_5749(class_11368 view) {
        health = view.method_71423("Health", method_6063());
        field_6008 = view.method_71424("HurtCooldown", 0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6008 > 0) field_6008--;
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** setHealth: clamped to 0..max. */
    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    /** getMaxHealth */
    public float method_6063() {
        // Always 20 in this stub; the game reads the max-health attribute.
        return 20.0F;
    }

    /** isDead: health at 0. */
    public boolean method_29504() {
        return health <= 0.0F;
    }

    /** True once onDeath ran. */
    public boolean hasDied() {
        return dead;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public boolean method_5810() {
        return method_5805() && !method_7325();
    }

    /** Whether this entity ignores the damage outright. */
    protected boolean isInvulnerableTo(class_1282 source) {
        return false;
    }

    /**
     * damage: refused on a client world, when dead, invulnerable, for a non-positive amount or while the hurt
     * cooldown (field_6008) runs. Otherwise the cooldown is set to HURT_COOLDOWN and health drops; where it reaches 0
     * ServerLivingEntityEvents.ALLOW_DEATH is asked and, unless a listener returns false, the entity dies.
     */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (method_73183().method_8608() || !method_5805() || isInvulnerableTo(source) || amount <= 0.0F) return false;
        // Every hit is refused during the cooldown here; the game still applies the part of a
        // stronger hit above the last damage.
        if (field_6008 > 0) return false;
        field_6008 = HURT_COOLDOWN;
        method_6033(health - amount);
        if (method_29504() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            method_6078(source);
        }
        return true;
    }

    /** onDeath */
    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        health = 0.0F;
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    /** setStackInHand */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack;
        else offHand = stack;
    }

    /** isSleeping */
    public boolean method_6113() {
        return false;
    }

    /** isGliding */
    public boolean method_6128() {
        return false;
    }
}
