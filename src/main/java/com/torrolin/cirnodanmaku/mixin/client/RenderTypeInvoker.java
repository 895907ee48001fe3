/*
 * Exposes the non-public method_75940 of class_1921 as a static factory, cirnoCreate.
 */
package com.torrolin.cirnodanmaku.mixin.client;

import net.minecraft.class_12247;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1921.class)
public interface RenderTypeInvoker {
    @Invoker("method_75940")
    static class_1921 cirnoCreate(String name, class_12247 state) {
        // Mixin replaces this body; the throw runs only if the invoker is not applied.
        throw new AssertionError();
    }
}
