// Stand-in for the game's RenderLayer/render type (class_1921): a name and its setup.
package net.minecraft;

public class class_1921 {
    private final String name;
    private final class_12247 setup;

    class_1921(String name, class_12247 setup) {
        this.name = name;
        this.setup = setup;
    }

    /** create(name, setup); not public in the game, which is why the mod reaches it through an invoker. */
    static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name, setup);
    }

    public String name() {
        return name;
    }

    public class_12247 setup() {
        return setup;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + " " + setup.textures() + "]";
    }
}
