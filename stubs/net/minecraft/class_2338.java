// Stand-in for the game's BlockPos (class_2338): an integer block position.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_243 pos) {
        return method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /** offset: the neighbouring position on that side. */
    public class_2338 method_10093(class_2350 direction) {
        return new class_2338(method_10263() + direction.method_10148(), method_10264() + direction.method_10164(),
                method_10260() + direction.method_10165());
    }

    /** asLong: x in the top 26 bits, z in the next 26, y in the low 12. */
    public long method_10063() {
        return (method_10263() & MASK_XZ) << (BITS_XZ + BITS_Y)
                | (method_10260() & MASK_XZ) << BITS_Y
                | (method_10264() & MASK_Y);
    }

    public static class_2338 method_10092(long packed) {
        int x = (int) (packed >> (BITS_XZ + BITS_Y));
        int y = (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
        int z = (int) (packed << (64 - BITS_XZ - BITS_Y) >> (64 - BITS_XZ));
        return new class_2338(x, y, z);
    }
}
