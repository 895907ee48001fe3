// Stand-in for the game's Random (class_5819): a seedable random source.
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound);

    double method_43058();

    static class_5819 method_43049(long seed) {
        // There is no cross-thread use check here, unlike the game's seeded source.
        return new Seeded(seed);
    }

    final class Seeded implements class_5819 {
        private final java.util.Random random;

        Seeded(long seed) {
            this.random = new java.util.Random(seed);
        }

        @Override
        public int method_43048(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double method_43058() {
            return random.nextDouble();
        }
    }
}
