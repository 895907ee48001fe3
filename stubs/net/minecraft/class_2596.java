// Stand-in for the game's Packet (class_2596): marker for packets handed to a network handler.
package net.minecraft;

public interface class_2596<T> {
}
