// Stand-in for the game's EntityRendererFactory (class_5617, +class_5618 context).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    /** What a renderer is built with; here the client it draws for. */
    final class class_5618 {
        private final class_310 client;

        public class_5618(class_310 client) {
            this.client = client;
        }

        public class_310 client() {
            return client;
        }
    }
}
