// Stand-in for the game's SimpleParticleType (class_2400): a particle kind with no parameters.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(String name) {
        super(name);
    }

    @Override
    public class_2400 method_10295() {
        return this;
    }
}
