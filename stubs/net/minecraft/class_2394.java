// Stand-in for the game's ParticleEffect (class_2394): something a world can spawn as particles.
package net.minecraft;

public interface class_2394 {
    /** getType */
    class_2396<?> method_10295();
}
