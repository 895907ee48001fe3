// Stand-in for Fabric API's WorldRenderContext: what a world-render listener draws into.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11659;

public interface WorldRenderContext {
    class_11659 commandQueue();
}
