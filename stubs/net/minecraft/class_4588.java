// Stand-in for the game's VertexConsumer (class_4588): records the vertices it is given.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_4588 {
    /** One finished vertex: transformed position, colour, uv, overlay, light, transformed normal. */
    public static final class Vertex {
        public float x, y, z;
        public float r = 1, g = 1, b = 1, a = 1;
        public float u, v;
        public int overlay;
        public int light;
        public float nx, ny, nz;

        @Override
        public String toString() {
            return String.format("(%.3f, %.3f, %.3f) rgba(%.3f, %.3f, %.3f, %.3f) uv(%.2f, %.2f)",
                    x, y, z, r, g, b, a, u, v);
        }
    }

    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("no vertex started");
        return vertices.get(vertices.size() - 1);
    }

    private class_4588 add(float x, float y, float z) {
        Vertex v = new Vertex();
        v.x = x;
        v.y = y;
        v.z = z;
        vertices.add(v);
        return this;
    }

    /** vertex(pose, x, y, z): the position transformed by the pose matrix */
    public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        Vector3f p = pose.method_23761().transformPosition(new Vector3f(x, y, z));
        return add(p.x, p.y, p.z);
    }

    /** color(r, g, b, a) */
    public class_4588 method_22915(float r, float g, float b, float a) {
        Vertex v = current();
        v.r = r;
        v.g = g;
        v.b = b;
        v.a = a;
        return this;
    }

    /** texture(u, v) */
    public class_4588 method_22913(float u, float v) {
        Vertex c = current();
        c.u = u;
        c.v = v;
        return this;
    }

    /** overlay(packed uv) */
    public class_4588 method_22922(int overlay) {
        current().overlay = overlay;
        return this;
    }

    /** light(packed light) */
    public class_4588 method_60803(int light) {
        current().light = light;
        return this;
    }

    /** normal(pose, x, y, z): the normal transformed by the pose's normal matrix and normalized */
    public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        Vector3f n = pose.method_23762().transform(new Vector3f(x, y, z));
        if (n.lengthSquared() > 0) n.normalize();
        Vertex c = current();
        c.nx = n.x;
        c.ny = n.y;
        c.nz = n.z;
        return this;
    }
}
