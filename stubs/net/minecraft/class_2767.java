// Stand-in for the game's PlaySoundS2CPacket (class_2767): a sound to play at a position (recorded when sent).
package net.minecraft;

public class class_2767 implements class_2596<Object> {
    private final class_6880<class_3414> sound;
    private final class_3419 category;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final long seed;

    public class_2767(class_6880<class_3414> sound, class_3419 category, double x, double y, double z,
            float volume, float pitch, long seed) {
        this.sound = sound;
        this.category = category;
        // Keeps the exact doubles, whereas the game's packet stores each coordinate as an int of
        // the value times 8, so the game returns positions truncated to eighths of a block.
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public class_6880<class_3414> sound() {
        return sound;
    }

    public class_3419 category() {
        return category;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public float volume() {
        return volume;
    }

    public float pitch() {
        return pitch;
    }

    public long seed() {
        return seed;
    }

    @Override
    public String toString() {
        return "PlaySoundS2CPacket[" + sound + " " + category + " @ " + x + "," + y + "," + z + " vol " + volume + " pitch " + pitch + "]";
    }
}
