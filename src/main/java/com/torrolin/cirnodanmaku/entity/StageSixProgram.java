/*
 * Holds the timed rows that StageSixPattern runs. Sub 14 is the start for the non-red pattern, sub
 * 43 the start for the red one, and sub 40 is called from sub 43 through op 35. Each row waits
 * until the running context's clock reaches its time, and jumps reset both the clock and the row.
 * The tables are built once when the class initializes and are looked up by id in sub.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.Map;

final class StageSixProgram {
    record Ins(int time, int op, double... args) {
    }

    /**
     * Map.of gives an immutable map, but the arrays inside it are shared and writable.
     */
    private static final Map<Integer, Ins[]> PROGRAMS = Map.of(
            14, load(14),
            40, load(40),
            43, load(43)
    );

    /**
     * Any id other than 14, 40 or 43 returns null.
     */
    static Ins[] sub(int id) {
        return PROGRAMS.get(id);
    }

    /**
     * An id with no case throws, and since load runs during class initialization, a bad id in the
     * map stops the whole class from loading.
     */
    private static Ins[] load(int id) {
        return switch (id) {
            // Rows 10 to 12 fire two op 75 spreads and a sound. Row 13 jumps to clock 120 and row
            // 10, and because those rows are due at once they fire again in the same frame. After
            // the first burst at clock 120, bursts therefore repeat at 124, 128 and every 4 frames
            // after.
            case 14 -> new Ins[]{
                    new Ins(0, 93, 1, 40),
                    new Ins(0, 105, 0),
                    new Ins(0, 81, 0, 0, 0),
                    new Ins(0, 77, 0),
                    new Ins(0, 112, 0),
                    new Ins(0, 115, 900),
                    new Ins(0, 116, 13),
                    new Ins(0, 57, 120, 192, 144, 0),
                    new Ins(120, 105, 1),
                    new Ins(120, 82, 1, -1, -1, -1, 0.05999999865889549, -999, -1, -1),
                    new Ins(120, 75, 3, 6, 4, 1, 6, 3, 3.1415927410125732, 0, 4),
                    new Ins(120, 75, 3, 6, 12, 1, 5, 3, 0, -3.1415927410125732, 4),
                    new Ins(120, 106, 7),
                    new Ins(124, 2, 120, 10),
            };
            // Samples trails into -10004 and returns at once when the result is 0. Otherwise it
            // waits until its own clock reaches 17, decrements -10009 and goes back to row 1. From
            // the start value of 10 it samples at most ten times, 17 frames apart.
            case 40 -> new Ins[]{
                    new Ins(0, 4, -10009, 10),
                    new Ins(0, 121, 8, 0),
                    new Ins(0, 27, -10004, 0),
                    new Ins(0, 34, 0, 5),
                    new Ins(0, 2, 17, 6),
                    new Ins(17, 3, 0, 1, -10009),
                    new Ins(17, 36),
            };
            // The setup rows at times 0 and 60 mostly hit ops that step ignores. At 60, op 93
            // calls declare, -10012 is zeroed and a 120-frame move to (192, 128) starts. Each
            // cycle fires rings offset by a random -10005, starts eased random moves and calls sub
            // 40, which freezes this sub's clock, so rows sharing time 196 run back to back as
            // each call returns. Flag 2560 sets both 0x800 and 0x200, while 512 sets only 0x200.
            // The last row jumps to clock 180 and row 26, so the op 105 row before it runs once.
            case 43 -> new Ins[]{
                    new Ins(0, 105, 1),
                    new Ins(0, 119, 12),
                    new Ins(0, 107, 2),
                    new Ins(0, 94),
                    new Ins(0, 104, 1),
                    new Ins(0, 100, 258),
                    new Ins(0, 111, 4700),
                    new Ins(0, 112, 0),
                    new Ins(0, 126, 0),
                    new Ins(0, 81, 0, -12, 0),
                    new Ins(0, 65, 32, 48, 352, 120),
                    new Ins(0, 122, 10),
                    new Ins(0, 107, 3),
                    new Ins(0, 108, 45),
                    new Ins(60, 93, 2, 45),
                    new Ins(60, 105, 0),
                    new Ins(60, 81, 0, 0, 0),
                    new Ins(60, 77, 0),
                    new Ins(60, 96),
                    new Ins(60, 131, 0, 0, 0, 0, 0, 0),
                    new Ins(60, 112, 0),
                    new Ins(60, 115, 7200),
                    new Ins(60, 116, 45),
                    new Ins(60, 4, -10012, 0),
                    new Ins(60, 57, 120, 192, 128, 0),
                    new Ins(180, 105, 1),
                    new Ins(180, 106, 5),
                    new Ins(180, 82, 1, -1, -1, -1, -1, -1, -1, -1),
                    new Ins(180, 9, -10005, 6.2831854820251465, -3.1415927410125732),
                    new Ins(180, 70, 9, 1, 10, 1, 2, 1, -10005, -0.015707964077591896, 2560),
                    new Ins(180, 50, -3.1415927410125732, 3.1415927410125732),
                    new Ins(180, 47, 2.5),
                    new Ins(180, 61, 60),
                    new Ins(180, 35, 40, 0, 0),
                    new Ins(196, 121, 9, 0),
                    new Ins(196, 50, -3.1415927410125732, 3.1415927410125732),
                    new Ins(196, 47, 2.5),
                    new Ins(196, 61, 60),
                    new Ins(196, 82, 1, -1, -1, -1, -1, -1, -1, -1),
                    new Ins(196, 9, -10005, 6.2831854820251465, -3.1415927410125732),
                    new Ins(196, 70, 9, 1, 12, 1, 2, 1, -10005, -0.015707964077591896, 2560),
                    new Ins(196, 50, -3.1415927410125732, 3.1415927410125732),
                    new Ins(196, 47, 2.5),
                    new Ins(196, 61, 60),
                    new Ins(196, 35, 40, 0, 0),
                    new Ins(196, 121, 9, 0),
                    new Ins(196, 82, 1, -1, -1, -1, -1, -1, -1, -1),
                    new Ins(196, 9, -10005, 6.2831854820251465, -3.1415927410125732),
                    new Ins(196, 70, 9, 1, 8, 1, 2, 1, -10005, -0.015707964077591896, 2560),
                    new Ins(196, 35, 40, 0, 0),
                    new Ins(196, 121, 9, 0),
                    new Ins(196, 50, -3.1415927410125732, 3.1415927410125732),
                    new Ins(196, 47, 2.5),
                    new Ins(196, 61, 60),
                    new Ins(196, 9, -10005, 6.2831854820251465, -3.1415927410125732),
                    new Ins(246, 70, 9, 1, 15, 1, 2, 1, -10005, -0.015707964077591896, 2560),
                    new Ins(246, 35, 40, 0, 0),
                    new Ins(246, 121, 9, 0),
                    new Ins(246, 50, -3.1415927410125732, 3.1415927410125732),
                    new Ins(246, 47, 2.5),
                    new Ins(246, 61, 60),
                    new Ins(246, 9, -10005, 6.2831854820251465, -3.1415927410125732),
                    new Ins(286, 70, 9, 1, 8, 2, 4, 1, -10005, -0.39269909262657166, 512),
                    new Ins(286, 35, 40, 0, 0),
                    new Ins(286, 121, 9, 0),
                    new Ins(286, 18, -10012),
                    new Ins(386, 2, 180, 26),
            };
            default -> throw new IllegalArgumentException("Sub" + id);
        };
    }
}
