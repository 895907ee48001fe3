/*
 * Defines a field-less record tagged cirnodanmaku:use_bomb. Its CODEC is built from the single
 * INSTANCE alone, since there is no data to carry, and method_56479 returns the shared TYPE.
 */
package com.torrolin.cirnodanmaku.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * C→S：请求使用炸弹
 */
public record UseBombPayload() implements class_8710 {

    /**
     * Must stay declared before CODEC, because static fields initialize in textual order and CODEC
     * reads INSTANCE; if the two were swapped, CODEC would be built from null.
     */
    public static final UseBombPayload INSTANCE = new UseBombPayload();

    public static final class_8710.class_9154<UseBombPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cirnodanmaku", "use_bomb"));

    public static final class_9139<ByteBuf, UseBombPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
