// Stand-in for the game's SoundManager (class_1144): known sound sets by id; started sounds are recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1144 {
    /** One started sound, as the sound system sees it after asking for its set. */
    public record Played(class_2960 id, class_1146 set, double x, double y, double z, boolean relative,
            class_1113.class_1114 attenuation) {}

    private final Map<class_2960, class_1146> sets = new HashMap<>();
    public final List<Played> played = new ArrayList<>();

    public void register(class_1146 set) {
        sets.put(set.id(), set);
    }

    /** The sound set of an id, or null when none is known. */
    public class_1146 get(class_2960 id) {
        return sets.get(id);
    }

    /** Starts a sound: asks the instance for its set first (which may change the instance), then records it. */
    public void play(class_1102 sound) {
        class_1146 set = sound.method_4783(this);
        played.add(new Played(sound.id(), set, sound.x(), sound.y(), sound.z(), sound.relative(), sound.attenuation()));
    }
}
