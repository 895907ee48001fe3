// Stand-in for the game's ClientWorld (class_638): the client's copy of a world, holding its own player.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key, long seed) {
        super(key, true, seed);
    }
}
