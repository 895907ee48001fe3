// Stand-in for the game's BlockSoundGroup (class_2498): volume and pitch of a block's sounds.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11544 = new class_2498(1.0F, 1.0F);
    public static final class_2498 field_11533 = new class_2498(1.0F, 1.5F);

    /**
     * Both values are discarded; the game's group keeps volume and pitch.
     */
    public class_2498(float volume, float pitch) {
    }
}
