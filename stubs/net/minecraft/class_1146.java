// Stand-in for the game's WeightedSoundSet (class_1146): the sound files one sound id may play.
package net.minecraft;

import java.util.List;

public class class_1146 {
    private final class_2960 id;
    private final List<String> sounds;

    public class_1146(class_2960 id, List<String> sounds) {
        this.id = id;
        this.sounds = List.copyOf(sounds);
    }

    public class_2960 id() {
        return id;
    }

    public List<String> sounds() {
        return sounds;
    }
}
