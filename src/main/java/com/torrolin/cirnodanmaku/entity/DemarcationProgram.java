/*
 * Holds the pattern script as rows of time, opcode and arguments, in time order. Time 0 moves the
 * boss into place and sets the rank ranges. Times 120, 180 and 240 fire paired aimed rings. From
 * 300 to 304, two alternating fan blocks of 12 volleys each, two frames apart, repeat twice
 * through the counter registers, followed by a random move. At 364 the script jumps back to clock
 * 120 at row 7, so the cycle repeats.
 */
package com.torrolin.cirnodanmaku.entity;

/** Timed ECL instructions replayed by {@link DemarcationPattern}. */
final class DemarcationProgram {
    record Ins(int time, int op, double... args) {}
    /**
     * Jump targets are array indices: for example row 35 returns to row 32 and row 44 to row 29,
     * so inserting or removing a row shifts every target after it.
     */
    static final Ins[] CODE = new Ins[] {
            new Ins(0,93,2,2), new Ins(0,105,0), new Ins(0,115,25*60), new Ins(0,112,0), new Ins(0,57,120,192,96,0),
            new Ins(0,131,-1,1,-3,6,0,0), new Ins(120,105,1), new Ins(120,97,136), new Ins(120,82,40,1,-1,-1,(float)Math.PI*.5,1.5,-1,-1),
            new Ins(120,69,2,6,16,1,3,0,0,0,68), new Ins(120,82,40,1,-1,-1,(float)-Math.PI*.5,1.5,-1,-1),
            new Ins(120,69,2,6,16,1,3,0,(float)Math.PI*.0625,0,68), new Ins(120,106,9), new Ins(180,82,40,1,-1,-1,(float)-Math.PI*.5,1.5,-1,-1),
            new Ins(180,69,2,10,16,1,3,0,0,0,68), new Ins(180,82,40,1,-1,-1,(float)Math.PI*.5,1.5,-1,-1),
            new Ins(180,69,2,10,16,1,3,0,(float)Math.PI*.0625,0,68), new Ins(180,106,9), new Ins(240,82,40,1,-1,-1,(float)Math.PI*.5,1.5,-1,-1),
            new Ins(240,69,2,2,16,1,3,0,0,0,68), new Ins(240,82,40,1,-1,-1,(float)-Math.PI*.5,1.5,-1,-1),
            new Ins(240,69,2,2,16,1,3,0,(float)Math.PI*.0625,0,68), new Ins(240,106,9),
            new Ins(240,82,60,1,-1,-1,0,-1,-1,-1), new Ins(300,50,(float)-Math.PI,(float)Math.PI),
            new Ins(300,47,2), new Ins(300,61,120), new Ins(300,82,40,1,-1,-1,0,3,-1,-1),
            new Ins(300,4,-10010,2), new Ins(300,4,-10009,12), new Ins(300,5,-10005,1),
            new Ins(300,5,-10006,-0.5711986422538757), new Ins(302,67,1,6,1,1,-10005,0,-10006,(float)Math.PI*.03125f,132),
            new Ins(302,20,-10005,-10005,.2f), new Ins(302,20,-10006,-10006,0.14279966056346893),
            new Ins(302,3,300,32,-10009), new Ins(302,4,-10009,12), new Ins(302,5,-10005,1),
            new Ins(302,5,-10006,0.5711986422538757), new Ins(304,67,1,6,1,1,-10005,0,-10006,(float)Math.PI*.03125f,132),
            new Ins(304,106,8), new Ins(304,20,-10005,-10005,.2f), new Ins(304,20,-10006,-10006,-0.14279966056346893),
            new Ins(304,3,302,39,-10009), new Ins(304,3,300,29,-10010), new Ins(304,50,(float)-Math.PI,(float)Math.PI),
            new Ins(304,47,2), new Ins(304,61,60), new Ins(364,2,120,7)
    };
}
