/*
 * Stores the Clock Corpse script as timed instructions that `ClockCorpsePattern` runs against its
 * clock. An op 4 and op 3 pair counts the effect at time 120 through 32 passes, one every 5
 * frames. From time 214, 90 frames of knife groups follow, then a shorter counted loop. The final
 * op 2 rewinds to time 120 and the instruction at index 10, so the cycle repeats until the frame
 * limit ends it.
 */
package com.torrolin.cirnodanmaku.entity;

/** Clock Corpse script: each instruction's start time, opcode and operands. */
final class ClockCorpseProgram {
    record Ins(int time, int op, double... args) {}

    static final Ins[] CODE = {
            new Ins(0, 93, 2, 34), new Ins(0, 105, 0), new Ins(0, 81, 0, 0, 0),
            new Ins(0, 77, 0), new Ins(0, 96), new Ins(0, 112, 0),
            new Ins(0, 115, 1800), new Ins(0, 116, 34), new Ins(0, 57, 120, 192, 112, 0),
            new Ins(120, 105, 1), new Ins(120, 4, -10009, 32), new Ins(120, 106, 5),
            new Ins(120, 118, 17, 6, -32513, -128), new Ins(124, 3, 120, 12, -10009),
            new Ins(164, 75, 2, 6, 128, 1, 4, 1.2f, (float) Math.PI,
                    -(float) Math.PI, 512), new Ins(214, 121, 4, 1),
            new Ins(214, 117, 0), new Ins(214, 4, -10001, 0),
            new Ins(214, 122, 5), new Ins(214, 50, -(float) Math.PI, (float) Math.PI),
            new Ins(214, 47, 2.5), new Ins(214, 61, 90), new Ins(304, 4, -10009, 8),
            new Ins(304, 122, -1), new Ins(304, 106, 5),
            new Ins(304, 118, 17, 6, -32513, -128), new Ins(308, 3, 304, 25, -10009),
            new Ins(338, 121, 4, 0), new Ins(338, 117, 1), new Ins(368, 2, 120, 10)
    };
}
