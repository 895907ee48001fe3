// Stand-in for the game's ordered render-submit queue (class_11785): runs and records custom geometry.
package net.minecraft;

import java.util.List;

public class class_11785 {
    /** Draws custom geometry with the pose captured at submit time. */
    @FunctionalInterface
    public interface Geometry {
        void render(class_4587.class_4665 pose, class_4588 buffer);
    }

    /** One recorded submit: draw order bucket, render type, captured pose, the vertices emitted. */
    public record Submission(int order, class_1921 renderType, class_4587.class_4665 pose, class_4588 buffer) {}

    protected final List<Submission> submissions;
    private final int order;

    protected class_11785(List<Submission> submissions, int order) {
        this.submissions = submissions;
        this.order = order;
    }

    /** submitCustomGeometry(poseStack, renderType, geometry): the callback runs at once into a recording buffer. */
    public void method_73483(class_4587 poses, class_1921 renderType, Geometry geometry) {
        class_4587.class_4665 pose = poses.method_23760().copy();
        class_4588 buffer = new class_4588();
        geometry.render(pose, buffer);
        int per = renderType.setup().pipeline().getVertexFormatMode().primitiveLength;
        if (buffer.vertices.size() % per != 0) {
            throw new IllegalStateException(buffer.vertices.size() + " vertices for primitives of " + per);
        }
        submissions.add(new Submission(order, renderType, pose, buffer));
    }
}
