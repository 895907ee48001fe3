// Stand-in for Fabric loader's ClientModInitializer entrypoint interface.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
