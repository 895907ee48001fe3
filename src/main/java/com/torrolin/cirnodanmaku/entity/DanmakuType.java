package com.torrolin.cirnodanmaku.entity;

/** Danmaku sprite kinds, each identified by a byte id; unknown ids fall back to ORB. */
public enum DanmakuType {
    ORB(0), SHARD(1), RING(2), PELLET(3), BALL(4), RICE(5), SPHERE(6), ROUND(7), IN_ROUND(8), IN_OVAL(9),
    IN_RICE(10), IN_ARROW(11), IN_BALL(12), IN_DARK(13), EOSD_MEDIUM(14), EOSD_RING(15), EOSD_SHARD(16),
    EOSD_BUBBLE(17), EOSD_RICE(18), IN_FIRE(19), EOSD_BIG_BALL(20), IN_SMALL(21), EOSD_DAGGER(22), MOF_AMULET(23);
    public final byte id;
    DanmakuType(int i) { id = (byte)i; }
    /**
     * Linear search; any byte that matches no id gives ORB.
     */
    public static DanmakuType byId(byte b) {
        for (DanmakuType t : values()) if (t.id == b) return t;
        return ORB;
    }
}
