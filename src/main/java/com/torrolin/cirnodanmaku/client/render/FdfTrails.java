/*
 * Keeps a queue of interpolated past positions for each bullet and turns it into fading trail
 * samples. On the first call in a new tick, snapshot() appends three points between the previous
 * and current positions and drops expired ones. On every call it works out each point's alpha at
 * the partial tick. Histories are keyed weakly, so a bullet's history can be collected once
 * nothing else refers to the bullet.
 */
package com.torrolin.cirnodanmaku.client.render;

import com.torrolin.cirnodanmaku.entity.DanmakuEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Trail history for FdF bullets: three points are interpolated per tick in
 * frame space, each fading by 0.02 alpha per frame and dropped after 20 frames.
 */
final class FdfTrails {
	public record Sample(double x, double y, double z, float dx, float dz, float alpha) {
	}

	private record Point(double x, double y, double z, float dx, float dz, float alpha, int frame) {
	}

	private static final Map<DanmakuEntity, History> CACHE = new WeakHashMap<>();

	private static final class History {
		int tick = -1;
		Point previous;
		final Deque<Point> points = new ArrayDeque<>();
	}

	private FdfTrails() {
	}

	static List<Sample> snapshot(DanmakuEntity entity, float partial) {
		// Flag bit 2 marks bullets that leave a trail.
		if ((entity.fdfFlags() & 2) == 0) {
			return List.of();
		}
		History h = CACHE.computeIfAbsent(entity, e -> new History());
		int tick = entity.field_6012;
		if (tick != h.tick) {
			// A skipped tick restarts the trail.
			if (h.tick >= 0 && tick - h.tick > 1) {
				h.points.clear();
				h.previous = null;
			}
			// Stored alpha is 0.4 times the bullet alpha, floored at 0. The frame stamp is the
			// tick times three.
			Point current = new Point(entity.method_23317(), entity.method_23318(), entity.method_23321(),
					entity.dirX(), entity.dirZ(), Math.max(0, entity.fdfAlpha()) * 0.4f, tick * 3);
			if (h.previous != null) {
				// Going from tick 10 to 11 adds points at 1/3, 2/3 and all of the way to the
				// current position, with frames 31, 32 and 33, all using the current direction and
				// alpha. The first tick after a reset has no previous point and adds none.
				for (int i = 1; i <= 3; i++) {
					double r = i / 3.0;
					Point p = h.previous;
					h.points.addLast(new Point(p.x + (current.x - p.x) * r, p.y + (current.y - p.y) * r,
							p.z + (current.z - p.z) * r, current.dx, current.dz, current.alpha,
							(tick - 1) * 3 + i));
				}
			}
			h.previous = current;
			h.tick = tick;
			// At tick 11 (frame 33), points stamped below frame 13 are removed.
			while (!h.points.isEmpty() && tick * 3 - h.points.peekFirst().frame > 20) {
				h.points.removeFirst();
			}
		}
		List<Sample> out = new ArrayList<>();
		for (Point p : h.points) {
			// At tick 11 with partial 0.5, a point stamped at frame 31 with alpha 0.4 yields 0.4 −
			// 3.5 × 0.02 = 0.33. Points at or below 0 are skipped but stay queued.
			float alpha = p.alpha - (tick * 3 + partial * 3 - p.frame) * 0.02f;
			if (alpha > 0) {
				out.add(new Sample(p.x, p.y, p.z, p.dx, p.dz, alpha));
			}
		}
		return out;
	}
}
