// Stand-in for the game's ItemPlacementContext (class_1750): where a used block item would put its block.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(),
                context.getHitResult());
        class_2338 clicked = context.method_8037();
        // A replaceable block (air and the like) is taken over; otherwise the block goes against the clicked face.
        boolean replaceClicked = method_8045().method_8320(clicked).method_45474();
        this.placementPos = replaceClicked ? clicked : clicked.method_10093(context.method_8038());
    }

    /** getBlockPos: the placement position. */
    @Override
    public class_2338 method_8037() {
        return placementPos;
    }

    /** canPlace: the target position holds a replaceable block. */
    public boolean method_7717() {
        return method_8045().method_8320(placementPos).method_45474();
    }
}
