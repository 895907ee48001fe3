/*
 * Wraps one boolean enabled flag in a record tagged cirnodanmaku:top_down_mode; CODEC serializes
 * it over a Netty ByteBuf, and method_56479 returns the shared TYPE.
 */
package com.torrolin.cirnodanmaku.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TopDownModePayload(boolean enabled) implements class_8710 {
    public static final class_8710.class_9154<TopDownModePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cirnodanmaku", "top_down_mode"));

    /**
     * Maps field_48547 itself with method_56432 instead of using method_56434. The constructor
     * comes first and turns a decoded boolean into the record; the accessor comes second and turns
     * the record back into a boolean on encode.
     */
    public static final class_9139<ByteBuf, TopDownModePayload> CODEC = class_9135.field_48547
            .method_56432(TopDownModePayload::new, TopDownModePayload::enabled);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
