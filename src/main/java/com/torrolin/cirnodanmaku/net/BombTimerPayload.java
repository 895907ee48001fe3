/*
 * Wraps one int tick count in a record tagged cirnodanmaku:bomb_timer; CODEC moves it through a
 * Netty ByteBuf, and method_56479 returns the shared TYPE.
 */
package com.torrolin.cirnodanmaku.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BombTimerPayload(int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<BombTimerPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cirnodanmaku", "bomb_timer"));

    /**
     * On encode, the accessor feeds field_48550. On decode, the read int goes straight into the
     * constructor, so no range check is applied to the tick count.
     */
    public static final class_9139<ByteBuf, BombTimerPayload> CODEC = class_9139.method_56434(
            class_9135.field_48550, BombTimerPayload::durationTicks,
            BombTimerPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
