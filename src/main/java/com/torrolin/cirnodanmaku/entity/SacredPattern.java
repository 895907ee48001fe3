/*
 * Runs the Sacred pattern one frame per step call. Four wave streams spawn familiars each
 * 688-frame cycle, and the boss fires aimed triples, plus close-range rings, every 180 frames.
 * Every live familiar fires its own spiral and then moves, and the boss eases through moves begun
 * twice per cycle. Familiars stay in the public list after death with alive set to false. Motion
 * is a separate per-bullet distance helper.
 */
package com.torrolin.cirnodanmaku.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * Sacred 弹幕模式的复刻。
 * 时间以帧计，bossX/bossY 为场地像素坐标。
 */
public final class SacredPattern {
    public static final double PX = 0.0578;
    public static final int DURATION = 2400;
    public static final int CYCLE = 688;
    /**
     * Each stream spawns eight familiars, at ages 0, 4, …, 28 of its cycle.
     */
    public static final int[] WAVE_START = {110, 242, 454, 586};

    public record Bullet(int type, int color, double x, double y, double angle, double speed) {}
    public static final class Familiar {
        public final int id, born, color;
        public final double originX, originY, angle, omega;
        public double x, y, vx, vy, shotAngle;
        public boolean alive = true;
        Familiar(int id, int born, int color, double x, double y, double angle, double omega) {
            this.id = id; this.born = born; this.color = color; this.x = x; originX = x;
            this.y = y; originY = y; this.angle = angle; this.omega = omega;
        }
        /** 前 91 帧沿螺线展开，之后保持最后一帧的速度直线飞行。 */
        void advance(int age) {
            // The radius grows by 0.8 and the angle by omega each frame. Velocity is the
            // difference between successive positions, so from age 91 the familiar keeps its last
            // spiral step.
            if (age < 91) {
                double theta = angle + omega * (age + 1), distance = 0.8 * (age + 1);
                double nextX = originX + Math.cos(theta) * distance, nextY = originY + Math.sin(theta) * distance;
                vx = nextX - x; vy = nextY - y; x = nextX; y = nextY;
            } else { x += vx; y += vy; }
            // Once false, alive is never set back, and step skips the familiar from then on.
            alive = x >= -16 && x <= 400 && y >= -16 && y <= 464 && age < 3790;
        }
    }
    public final List<Familiar> familiars = new ArrayList<>();
    public double bossX = 192, bossY = 128;
    public int frame;
    private int nextFamiliarId;
    private double moveX, moveY, deltaX, deltaY;
    private int moveAge = 60;

    public List<Bullet> step(DoubleSupplier rnd, double playerX, double playerY, double aim) {
        var out = new ArrayList<Bullet>();
        if (frame >= DURATION) return out;
        for (int w = 0; w < 4; w++) {
            int age = frame - WAVE_START[w];
            if (age < 0) continue;
            age %= CYCLE;
            if (age > 28 || age % 4 != 0) continue;
            boolean left = w == 0 || w == 3;
            // Example: stream 0 at age 8 gives theta = -1.5708 - 2 × 0.19634955 ≈ -1.9635. Left
            // streams fan one way with positive omega, right streams the other way with negative
            // omega.
            double theta = -1.5707964 + (left ? -1 : 1) * 0.19634955 * (age / 4);
            familiars.add(new Familiar(nextFamiliarId++, frame, w % 2 == 0 ? 6 : 2, bossX, bossY, theta, (left ? 1 : -1) * 0.034906585));
        }
        // Moves begin at 274 + 688k and 618 + 688k, two per cycle 344 frames apart. The frame -
        // 618 >= 0 test keeps a negative remainder from counting.
        if (frame >= 274 && ((frame - 274) % CYCLE == 0 || frame - 618 >= 0 && (frame - 618) % CYCLE == 0))
            beginBossMove(rnd.getAsDouble(), playerX);
        if (frame >= 274 && (frame - 274) % 180 == 0) {
            // i = 0, 1, 2 gives offsets 0, -1 and +1 times 0.3927 rad around aim.
            for (int i = 0; i < 3; i++) {
                int number = (i + 1) / 2;
                out.add(new Bullet(10, 0, bossX, bossY, aim + (((i & 1) != 0) ? -number : number) * 0.3926991, 1.2));
            }
            // The ring spacing 2π/32 equals the layer offset, so the two rings share directions
            // and differ only in speed: 2.2 and 1.5.
            if (Math.hypot(playerX - bossX, playerY - bossY) < 128)
                for (int l = 0; l < 2; l++) for (int i = 0; i < 32; i++) out.add(new Bullet(
                    3, 4, bossX, bossY, aim + Math.PI * 2 * i / 32 + l * 0.19634955, 2.2 - 1.4000000000000001 * l / 2));
        }
        for (Familiar f : familiars) {
            if (!f.alive) continue;
            int age = frame - f.born;
            // At age 90 the familiar aims back at its spawn point, then fires 16 bullets every 4
            // frames up to age 150, each turned 0.2667 rad further.
            if (age == 90) f.shotAngle = Math.atan2(f.originY - f.y, f.originX - f.x);
            if (age >= 90 && age < 154 && (age - 90) % 4 == 0)
                out.add(new Bullet(2, f.color, f.x, f.y, f.shotAngle + ((age - 90) / 4) * 0.26666666666666666, 1.2));
            // The familiar moves after firing, so its bullets start from its position before this
            // frame's step.
            f.advance(age);
        }
        if (moveAge < 60) {
            // 60-frame ease-out, with Y clamped to the range 48 to 128.
            double t = ++moveAge / 60.0; t = 1 - (1 - t) * (1 - t);
            bossX = Math.max(32, Math.min(352, moveX + deltaX * t));
            bossY = Math.max(48, Math.min(128, moveY + deltaY * t));
        }
        frame++; return out;
    }
    private void beginBossMove(double sample, double playerX) {
        // sample is taken to be in [0, 1). Angles start no lower than -0.785, so only wrapping
        // above π is needed.
        double angle = playerX < bossX ? sample * 1.5707964 + 2.3561945 : sample * 1.5707964 - 0.78539819;
        while (angle > Math.PI) angle -= Math.PI * 2;
        if (bossX < 128) { if (angle > Math.PI / 2) angle = Math.PI - angle; else if (angle < -Math.PI / 2) angle = -Math.PI - angle; }
        if (bossX > 256) { if (angle < Math.PI / 2 && angle >= 0) angle = Math.PI - angle; else if (angle > -Math.PI / 2 && angle <= 0) angle = -Math.PI - angle; }
        if (bossY < 96 && angle < 0) angle = -angle;
        if (bossY > 80 && angle > 0) angle = -angle;
        // Every move covers 72 px along the adjusted angle.
        moveX = bossX; moveY = bossY; deltaX = Math.cos(angle) * 72; deltaY = Math.sin(angle) * 72; moveAge = 0;
    }

    /** 弹的逐帧运动：生成期间每帧前进一半距离，之后满速并可带加速尾段；返回本次调用的总前进量。 */
    public static final class Motion {
        public final double base;
        public int spawnRemaining, burstFrame;
        public boolean collidable;
        public double collisionOffset;
        public Motion(double base, int spawnRemaining, int burstFrame) {
            this.base = base; this.spawnRemaining = spawnRemaining; this.burstFrame = burstFrame;
        }
        public double advance(int ticks) {
            // Every call resets the flags, so collisionOffset describes only this call: the
            // distance covered while still spawning.
            double distance = 0; collidable = false; collisionOffset = 0;
            for (int i = 0; i < ticks; i++) {
                if (spawnRemaining > 0) {
                    distance += base / 2;
                    if (!collidable) collisionOffset = distance;
                    // On the tick that ends spawning, control falls through and also adds a full
                    // step. For example, base 2, spawnRemaining 2, no burst, 3 ticks gives 1, then
                    // 2 + 2, then 2: a return of 6 with offset 2.
                    if (--spawnRemaining > 0) continue;
                }
                collidable = true;
                // While burstFrame is 0 to 16, an extra (5 - 5 × burstFrame / 16) × PX is added,
                // from 5 PX down to 0. Past 16, or if burstFrame is negative, nothing is added.
                double tail = burstFrame >= 0 && burstFrame <= 16 ? (5 - burstFrame * 5 / 16.0) * PX : 0;
                if (burstFrame >= 0) burstFrame++;
                distance += base + tail;
            }
            return distance;
        }
    }
}
