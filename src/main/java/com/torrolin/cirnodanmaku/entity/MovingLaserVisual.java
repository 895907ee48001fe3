/*
 * Interpolates a laser whose far end moves 3 × speed per tick. tick runs once per game tick, and
 * sample returns start, end, centre, length and cap scale for any partial tick between two ticks.
 */
package com.torrolin.cirnodanmaku.entity;

public final class MovingLaserVisual {
    private final double speed;
    private final double length;
    private double previousEnd;
    private double end;

    public record Sample(double start, double end, double center, double length, double cap) {
    }

    public MovingLaserVisual(double initialEnd, double speed, double length) {
        this.speed = speed;
        this.length = length;
        end = initialEnd;
        // Sets the previous end one tick back, floored at 0, so the first sample already moves.
        previousEnd = Math.max(0.0, end - 3.0 * speed);
    }

    public void tick() {
        previousEnd = end;
        end += 3.0 * speed;
    }

    public Sample sample(float partialTick) {
        double currentEnd = previousEnd +
                (end - previousEnd) * Math.clamp(partialTick, 0.0F, 1.0F);
        // The start is clamped at 0, so the beam grows from the origin until end passes length.
        // With length 10 and end 4, start is 0 and length is 4.
        double currentStart = Math.max(0.0, currentEnd - length);
        // The cap shrinks linearly as the tail moves out: full size at start 0, gone at 16.
        double capScale = Math.max(0.0, 1.0 - currentStart / 16.0);
        return new Sample(currentStart, currentEnd,
                (currentStart + currentEnd) / 2.0, currentEnd - currentStart, capScale);
    }
}
