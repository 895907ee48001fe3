// Stand-in for the game's DamageSources (class_8109): makes the damage sources the mod asks for.
package net.minecraft;

public class class_8109 {
    /** magic */
    public class_1282 method_48831() {
        return new class_1282("magic", null, null);
    }

    /** playerAttack */
    public class_1282 method_48802(class_1657 attacker) {
        return new class_1282("player", attacker, attacker);
    }

    /** generic */
    public class_1282 method_48830() {
        return new class_1282("generic", null, null);
    }
}
