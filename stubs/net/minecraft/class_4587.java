// Stand-in for the game's MatrixStack (class_4587): a stack of joml pose/normal matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push */
    public void method_22903() {
        stack.addLast(stack.getLast().copy());
    }

    /** pop */
    public void method_22909() {
        if (stack.size() <= 1) throw new IllegalStateException("pose stack underflow");
        stack.removeLast();
    }

    /** peek: the top entry */
    public class_4665 method_23760() {
        return stack.getLast();
    }

    /** translate(float, float, float) */
    public void method_46416(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** translate(double, double, double) */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** multiply(Quaternionf) */
    public void method_22907(Quaternionf rotation) {
        class_4665 e = stack.getLast();
        e.pose.rotate(rotation);
        e.normal.rotate(rotation);
    }

    /** Number of entries, 1 when balanced. */
    public int depth() {
        return stack.size();
    }

    public static final class class_4665 {
        final Matrix4f pose;
        final Matrix3f normal;

        class_4665(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** position matrix */
        public Matrix4f method_23761() {
            return pose;
        }

        /** normal matrix */
        public Matrix3f method_23762() {
            return normal;
        }

        public class_4665 copy() {
            return new class_4665(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
