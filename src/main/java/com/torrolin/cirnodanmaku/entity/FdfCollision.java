/*
 * Tests whether a bullet that moved from (bx,by) to (x,y) touches a player, using one of two
 * methods. reimuHit sweeps an ellipse, sized by radius, ws and hs and turned by head degrees,
 * against a square player area of half-side playerHalf rotated by squareAngle radians, working in
 * a frame where the ellipse is the unit circle. nativeHit works in float: it picks one point near
 * the player, rotates it into the bullet's heading and tests it against an ellipse one unit larger
 * than radius.
 */
package com.torrolin.cirnodanmaku.entity;

/** Hit tests for FDF bullets against players. */
public final class FdfCollision {
    private FdfCollision() {
    }

    /** Impact-square player hit test. */
    public static boolean reimuHit(double bx, double by, double x, double y, double px, double py, double ws, double hs, double radius, double head, double playerHalf, double squareAngle) {
        // Non-positive scales or negative sizes never hit.
        if (ws <= 0 || hs <= 0 || playerHalf < 0 || radius < 0) return false;
        double sc = Math.cos(squareAngle), ss = Math.sin(squareAngle);
        // With radius 0 the bullet is a point, so its segment is turned into the square's frame
        // and clipped against an axis-aligned square.
        if (radius == 0) {
            double ax = bx - px, ay = by - py, ex = x - px, ey = y - py;
            return DanmakuGeometry.segmentIntersects(ax * sc + ay * ss, -ax * ss + ay * sc,
                    ex * sc + ey * ss, -ex * ss + ey * sc, -playerHalf, -playerHalf, playerHalf, playerHalf);
        }
        double c = Math.cos(Math.toRadians(head)), s = Math.sin(Math.toRadians(head));
        // Scales into a frame where the ellipse of semi-axes radius*hs and radius*ws becomes the
        // unit circle, so "hit" means distance at most 1.
        double rx = radius * hs, ry = radius * ws;
        double ax = ((bx - px) * c + (by - py) * s) / rx, ay = (-(bx - px) * s + (by - py) * c) / ry;
        double ex = ((x - px) * c + (y - py) * s) / rx, ey = (-(x - px) * s + (y - py) * c) / ry;
        // A zero-size player is a point, which is hit when the swept unit circle reaches it.
        if (playerHalf == 0) {
            return pointSegmentDistance2(0, 0, ax, ay, ex, ey) <= 1;
        }
        // Square corners are rotated by squareAngle and then mapped into the unit-circle frame;
        // they stay counter-clockwise because rotation and positive scaling keep orientation.
        double[] vx = new double[4], vy = new double[4];
        for (int i = 0; i < 4; i++) {
            double u = (i == 0 || i == 3) ? -playerHalf : playerHalf; // 左上 右上 右下 左下。
            double v = i < 2 ? -playerHalf : playerHalf;
            double wx = u * sc - v * ss, wy = u * ss + v * sc;
            vx[i] = (wx * c + wy * s) / rx;
            vy[i] = (-wx * s + wy * c) / ry;
        }
        // The swept circle touches the quad if an end lies inside it, if the path crosses an edge,
        // or if the path and an edge come within 1 of each other; the distance between two
        // non-crossing segments is reached at an endpoint, hence the four distance checks.
        if (inside(ax, ay, vx, vy) || inside(ex, ey, vx, vy)) return true;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) & 3;
            if (segmentsCross(ax, ay, ex, ey, vx[i], vy[i], vx[j], vy[j])) return true;
            if (pointSegmentDistance2(ax, ay, vx[i], vy[i], vx[j], vy[j]) <= 1
                    || pointSegmentDistance2(ex, ey, vx[i], vy[i], vx[j], vy[j]) <= 1
                    || pointSegmentDistance2(vx[i], vy[i], ax, ay, ex, ey) <= 1
                    || pointSegmentDistance2(vx[j], vy[j], ax, ay, ex, ey) <= 1) return true;
        }
        return false;
    }

    private static double cross(double ax, double ay, double bx, double by) {
        return ax * by - ay * bx;
    }

    /**
     * True when the point lies left of or on every edge of the counter-clockwise quad.
     */
    private static boolean inside(double x, double y, double[] vx, double[] vy) {
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) & 3;
            if (cross(vx[j] - vx[i], vy[j] - vy[i], x - vx[i], y - vy[i]) < 0) return false;
        }
        return true;
    }

    private static boolean segmentsCross(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {
        double ux = bx - ax, uy = by - ay, vx = dx - cx, vy = dy - cy;
        double den = cross(ux, uy, vx, vy);
        // Parallel segments report no crossing; an overlap in that case is caught by the distance
        // checks in reimuHit.
        if (Math.abs(den) < 1.0e-20) return false;
        double t = cross(cx - ax, cy - ay, vx, vy) / den;
        double u = cross(cx - ax, cy - ay, ux, uy) / den;
        return t >= 0 && t <= 1 && u >= 0 && u <= 1;
    }

    private static double pointSegmentDistance2(double x, double y, double ax, double ay, double bx, double by) {
        double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
        // The projection is clamped to the segment, and a zero-length segment measures to its
        // start.
        double t = len == 0 ? 0 : Math.clamp(((x - ax) * dx + (y - ay) * dy) / len, 0, 1);
        double ex = x - ax - t * dx, ey = y - ay - t * dy;
        return ex * ex + ey * ey;
    }

    public static boolean nativeHit(float bx, float by, float x, float y, float px, float py, float ws, float hs, float radius, float head) {
        if (ws <= 0 || hs <= 0) return false;
        // The ellipse is one unit wider than radius; for example, radius 3 with ws = hs = 1 hits
        // out to distance 4.
        radius += 1F;
        // (bpx,bpy) is the player shifted by the bullet's movement, and q becomes the foot of the
        // perpendicular from (x,y) onto the line through the player and that point.
        float bpx = x + px - bx, bpy = y + py - by, dx = px - bpx, dy = py - bpy, qx, qy;
        if (dx != 0) {
            float slope = dy / dx;
            if (slope != 0) {
                qx = (y - bpy + 1F / slope * x + slope * bpx) / (slope + 1F / slope);
                qy = bpy + slope * (qx - bpx);
            } else {
                qx = x;
                qy = py;
            }
            // If the foot lies outside the span between the two points, q falls back to the player
            // itself.
            if (Math.abs(Math.abs(px - qx) + Math.abs(bpx - qx) - Math.abs(px - bpx)) > 0) {
                qx = px;
                qy = py;
            }
        } else if (dy != 0) {
            qx = px;
            qy = y;
            if (Math.abs(Math.abs(py - qy) + Math.abs(bpy - qy) - Math.abs(py - bpy)) > 0) {
                qx = px;
                qy = py;
            }
        } else {
            qx = px;
            qy = py;
        }
        float angle = head * (float) (Math.PI / 180);
        double direction;
        // Computes the angle of q around (x,y), with atan corrected for the left half-plane; q is
        // then turned by -head so the test runs in the bullet's own axes.
        if (qx - x == 0) direction = qy - y > 0 ? (float) (Math.PI / 2) : -(float) (Math.PI / 2);
        else {
            direction = Math.atan((qy - y) / (qx - x));
            if (qx - x < 0) direction += (float) Math.PI;
        }
        float distance = (float) Math.sqrt((x - qx) * (x - qx) + (y - qy) * (y - qy));
        qx = x + distance * (float) Math.cos(direction - angle);
        qy = y + distance * (float) Math.sin(direction - angle);
        float xx = (x - qx) * (x - qx), yy = (y - qy) * (y - qy), rw = radius * ws * (radius * ws), rh = radius * hs * (radius * hs);
        // Along the heading the semi-axis is radius*hs and across it radius*ws, as in reimuHit.
        return rw != 0 && rh != 0 && xx / rh + yy / rw <= 1;
    }
}
