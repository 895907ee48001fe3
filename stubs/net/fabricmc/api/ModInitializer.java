// Stand-in for Fabric loader's ModInitializer entrypoint interface.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
