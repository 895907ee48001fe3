// Stand-in for the game's DamageSource (class_1282): a damage type name with its source and attacker.
package net.minecraft;

public class class_1282 {
    private final String type;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(String type, class_1297 source, class_1297 attacker) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
    }

    /** getName: the damage type name, e.g. "magic" or "player". */
    public String method_5525() {
        return type;
    }

    /** getSource: the entity that dealt the damage directly. */
    public class_1297 method_5526() {
        return source;
    }

    /** getAttacker: the entity responsible. */
    public class_1297 method_5529() {
        return attacker;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type + (attacker != null ? ", " + attacker.method_5477().getString() : "") + ")";
    }
}
