/*
 * Wraps one boolean stopped flag in a record tagged cirnodanmaku:clock_time_stop; CODEC serializes
 * it over a Netty ByteBuf, and method_56479 returns the shared TYPE.
 */
package com.torrolin.cirnodanmaku.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ClockTimeStopPayload(boolean stopped) implements class_8710 {
    public static final class_8710.class_9154<ClockTimeStopPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cirnodanmaku", "clock_time_stop"));

    /**
     * Built the same way as the bomb timer codec, but with field_48547 as the single field codec
     * carrying the flag.
     */
    public static final class_9139<ByteBuf, ClockTimeStopPayload> CODEC = class_9139.method_56434(
            class_9135.field_48547, ClockTimeStopPayload::stopped,
            ClockTimeStopPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
