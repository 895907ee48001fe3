// Stand-in for the game's ParticleTypes (class_2398): the particle kinds the mod spawns.
package net.minecraft;

public final class class_2398 {
    /** The particle OneUpItem spreads in a ring (named after its intermediary field). */
    public static final class_2400 field_11207 = new class_2400("field_11207");

    private class_2398() {
    }
}
