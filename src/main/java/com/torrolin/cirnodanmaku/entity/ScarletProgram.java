/*
 * Stores two fixed tables of timed rows, each an Ins of clock time, opcode and operands, and maps
 * sub ids 36 and 38 to them through sub. The rows in S38 with op 35 and first operand 36 name S36,
 * so a reader that resolves ids through sub reaches S36 from them. S36 names no other sub. The
 * class only stores and looks up rows and runs none of them.
 */
package com.torrolin.cirnodanmaku.entity;

/**
 * S36 repeats one group four times: an op 21 row and an op 20 row name -10005 and -10006 first,
 * -10007 second and a shared offset third, and then an op 75 row passes -10005 and -10006 as its
 * operands 6 and 7. The offset grows from group to group. S38 holds 23 op 35 rows naming sub 36,
 * grouped at times 124, 184, 274, 394 and 424. Each group first sets -10007 from -10021 with op 4,
 * and op 20 or op 21 rows that change -10007 sit between the calls.
 */
final class ScarletProgram {
    /**
     * time is the clock value a row waits for. An arg between -10012 and -10001 names a register
     * when ScarletPattern.value reads it.
     */
    record Ins(int time, int op, double... args) {
    }

    /**
     * Every row runs at time 0, and the table ends with op 36, the op ScarletPattern.step treats
     * as a return to the calling sub.
     */
    static final Ins[] S36 = {
            new Ins(0, 68, 9, 0, 1, 1, 6.199999809265137, 1.2000000476837158, -10007, 0, 2),
            new Ins(0, 21, -10005, -10007, 0.09817477315664291),
            new Ins(0, 20, -10006, -10007, 0.09817477315664291),
            new Ins(0, 75, 6, 1, 3, 1, 6, 4, -10005, -10006, 2),
            new Ins(0, 21, -10005, -10007, 0.15707963705062866),
            new Ins(0, 20, -10006, -10007, 0.15707963705062866),
            new Ins(0, 75, 6, 1, 5, 1, 4, 3, -10005, -10006, 2),
            new Ins(0, 21, -10005, -10007, 0.3141592741012573),
            new Ins(0, 20, -10006, -10007, 0.3141592741012573),
            new Ins(0, 75, 1, 2, 5, 1, 3, 2, -10005, -10006, 2),
            new Ins(0, 21, -10005, -10007, 0.5235987901687622),
            new Ins(0, 20, -10006, -10007, 0.5235987901687622),
            new Ins(0, 75, 1, 2, 10, 1, 2, 1, -10005, -10006, 2),
            new Ins(0, 36),
    };
    /**
     * Times rise 0, 120, 124, 184, 274, 394, 424, 544. Under ScarletPattern's op rules, the last
     * row sets the clock back to 120 and resumes at row 17, so rows 0 to 16 run once. Row 20
     * counts -10009 down from 16, and -10012 is zeroed at setup and incremented once per cycle.
     */
    static final Ins[] S38 = {
            new Ins(0, 118, 12, 1, -32513, -128),
            new Ins(0, 98, 160, 163, 164, 161, 162),
            new Ins(0, 97, 160),
            new Ins(0, 117, 1),
            new Ins(0, 93, 2, 44),
            new Ins(0, 105, 0),
            new Ins(0, 81, 0, 0, 0),
            new Ins(0, 77, 0),
            new Ins(0, 96),
            new Ins(0, 131, 0, 0, 0, 0, 0, 0),
            new Ins(0, 112, 0),
            new Ins(0, 115, 1800),
            new Ins(0, 116, 43),
            new Ins(0, 4, -10012, 0),
            new Ins(0, 57, 120, 192, 112, 0),
            new Ins(120, 105, 1),
            new Ins(120, 106, 5),
            new Ins(120, 106, 5),
            new Ins(120, 4, -10009, 16),
            new Ins(120, 118, 17, 6, -32513, -128),
            new Ins(124, 3, 120, 19, -10009),
            new Ins(124, 106, 7),
            new Ins(124, 4, -10007, -10021),
            new Ins(124, 35, 36, 0, 0),
            new Ins(124, 20, -10007, -10021, 0.7853981852531433),
            new Ins(124, 35, 36, 0, 0),
            new Ins(124, 21, -10007, -10021, 0.7853981852531433),
            new Ins(124, 35, 36, 0, 0),
            new Ins(124, 20, -10007, -10021, 1.5707963705062866),
            new Ins(124, 35, 36, 0, 0),
            new Ins(124, 21, -10007, -10021, 1.5707963705062866),
            new Ins(124, 35, 36, 0, 0),
            new Ins(184, 106, 7),
            new Ins(184, 4, -10007, -10021),
            new Ins(184, 35, 36, 0, 0),
            new Ins(184, 20, -10007, -10021, 0.7853981852531433),
            new Ins(184, 35, 36, 0, 0),
            new Ins(184, 21, -10007, -10021, 0.7853981852531433),
            new Ins(184, 35, 36, 0, 0),
            new Ins(184, 20, -10007, -10021, 1.5707963705062866),
            new Ins(184, 35, 36, 0, 0),
            new Ins(184, 21, -10007, -10021, 1.5707963705062866),
            new Ins(184, 35, 36, 0, 0),
            new Ins(184, 50, -3.1415927410125732, 3.1415927410125732),
            new Ins(184, 47, 2.5),
            new Ins(184, 61, 60),
            new Ins(274, 106, 7),
            new Ins(274, 4, -10007, -10021),
            new Ins(274, 35, 36, 0, 0),
            new Ins(274, 20, -10007, -10021, 0.07853981852531433),
            new Ins(274, 35, 36, 0, 0),
            new Ins(274, 21, -10007, -10021, 0.07853981852531433),
            new Ins(274, 35, 36, 0, 0),
            new Ins(394, 106, 7),
            new Ins(394, 4, -10007, -10021),
            new Ins(394, 35, 36, 0, 0),
            new Ins(394, 20, -10007, -10021, 0.7853981852531433),
            new Ins(394, 35, 36, 0, 0),
            new Ins(394, 21, -10007, -10021, 0.7853981852531433),
            new Ins(394, 35, 36, 0, 0),
            new Ins(394, 20, -10007, -10021, 1.5707963705062866),
            new Ins(394, 35, 36, 0, 0),
            new Ins(394, 21, -10007, -10021, 1.5707963705062866),
            new Ins(394, 35, 36, 0, 0),
            new Ins(424, 106, 7),
            new Ins(424, 4, -10007, -10021),
            new Ins(424, 35, 36, 0, 0),
            new Ins(424, 20, -10007, -10021, 1.0471975803375244),
            new Ins(424, 35, 36, 0, 0),
            new Ins(424, 21, -10007, -10021, 1.0471975803375244),
            new Ins(424, 35, 36, 0, 0),
            new Ins(424, 20, -10007, -10021, 2.094395160675049),
            new Ins(424, 35, 36, 0, 0),
            new Ins(424, 21, -10007, -10021, 2.094395160675049),
            new Ins(424, 35, 36, 0, 0),
            new Ins(424, 4, -10009, 24),
            new Ins(424, 18, -10012),
            new Ins(544, 2, 120, 17),
    };

    /**
     * Returns the shared array itself rather than a copy, so a write into a slot is seen by every
     * later caller. Ids other than 36 and 38 throw IllegalArgumentException with the message "sub
     * " followed by the id.
     */
    static Ins[] sub(int id) {
        return switch (id) {
            case 36 -> S36;
            case 38 -> S38;
            default -> throw new IllegalArgumentException("sub " + id);
        };
    }
}
