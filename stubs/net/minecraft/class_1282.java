// Stand-in for the game's DamageSource (class_1282): a damage type name with its source and attacker.
package net.minecraft;

public class class_1282 {
    private final String type;
    private final class_1297 attacker;

    /**
     * The source argument is dropped, though the game's DamageSource keeps it.
     */
    public class_1282(String type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type + (attacker != null ? ", " + attacker.method_5477().getString() : "") + ")";
    }
}
