// Stand-in for the game's ParticleType (class_2396): a named particle kind.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    private final String name;

    protected class_2396(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
