/*
 * Simulation of the Panurge field in pixel coordinates, driven by a caller that passes a
 * millisecond clock. reset fills the field with one open rectangle and random sheep. startLine
 * begins a line inside an open rectangle. Each update moves the sheep, grows the line and reports
 * at most one event. When a line breaks it vanishes. When a line completes, cutLinePart splits its
 * rectangle, closes off any side without sheep and adds that side's area to the filled total.
 * Sheep are tied to their rectangle by object identity, so rectangles are replaced, never edited
 * in place.
 */
package com.teltano.games.legacy.games.panurge.models;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The field of Panurge: sheep bounce inside the open parts of it, which are rectangles.
 * A line drawn by the player grows from its starting point in both directions until it meets
 * the edges of the part it was started in; a sheep touching it while it grows breaks it.
 * Once whole, it cuts that part in two, and a side holding no sheep is closed off (filled).
 */
public class SheepEngine {

	/**
	 * Return values of update. Only one is reported per call.
	 */
	public static final int EVENT_NONE = 0;
	public static final int EVENT_SHEEP_HITS_MOVING_LINE = 1;
	public static final int EVENT_AREA_CHANGE = 2;

	// A frame longer than this (after a pause) moves things as if only this much time had passed
	private static final long MAX_FRAME_MS = 50;

	/**
	 * part is the open rectangle the sheep bounces in; vx and vy are in pixels per second.
	 */
	public static class Sheep {
		public float x;
		public float y;
		float vx;
		float vy;
		RectF part;
	}

	private final RectF field;
	private final float sheepRadius;
	// speeds in pixels per second
	private final float sheepSpeed;
	private final float lineSpeed;
	private final float lineHalfWidth;

	private final List<RectF> openParts = new ArrayList<>();
	private final List<Sheep> sheeps = new ArrayList<>();
	private final Random random = new Random();
	private long lastTime;
	/**
	 * Sum of the areas, in square pixels, of all sides closed off since the last reset.
	 */
	private float filledArea;

	// The growing line: null direction when there is none
	private Direction lineDirection;
	/**
	 * The part the line was started in; the line grows to its edges and cuts only it.
	 */
	private RectF linePart;
	private float lineX;
	private float lineY;
	private float lineStart;
	private float lineEnd;

	private float hitX;
	private float hitY;

	public SheepEngine(float width, float height) {
		field = new RectF(0, 0, width, height);
		// Sizes follow the shorter side. For a 1000 x 600 field: unit 600, radius 24, sheep speed
		// 200 px/s, line speed 300 px/s, half-width 4.8.
		float unit = Math.min(width, height);
		sheepRadius = unit / 25;
		sheepSpeed = unit / 3;
		lineSpeed = unit / 2;
		lineHalfWidth = sheepRadius / 5;
	}

	/**
	 * Opens the whole field again with numSheeps sheep in random places and directions.
	 * @param now time base of the next updates, in ms
	 */
	public void reset(long now, int numSheeps) {
		lastTime = now;
		openParts.clear();
		// A copy is used, so cutting parts never changes the field itself.
		openParts.add(new RectF(field));
		filledArea = 0;
		lineDirection = null;
		sheeps.clear();
		for (int i = 0; i < numSheeps; i++) {
			Sheep sheep = new Sheep();
			// Every sheep points to this same object, which later identity checks rely on.
			sheep.part = openParts.get(0);
			// The centre is kept at least one radius inside each edge, so no sheep starts
			// overlapping a wall.
			sheep.x = field.left + sheepRadius + random.nextFloat() * (field.width() - 2 * sheepRadius);
			sheep.y = field.top + sheepRadius + random.nextFloat() * (field.height() - 2 * sheepRadius);
			// Diagonal-ish, so that no sheep runs along a wall for ever
			double angle = Math.PI / 4 + random.nextInt(4) * Math.PI / 2 + (random.nextDouble() - 0.5) * Math.PI / 4;
			sheep.vx = (float) (Math.cos(angle) * sheepSpeed);
			sheep.vy = (float) (Math.sin(angle) * sheepSpeed);
			sheeps.add(sheep);
		}
	}

	/**
	 * Share of the field closed off, from 0 to 1.
	 */
	public float getPercentageFilled() {
		// For example, 300000 filled out of a 1000 x 600 field gives 0.5.
		return filledArea / (field.width() * field.height());
	}

	/**
	 * Starts a line at (x, y) if no line is growing and the point is in an open part.
	 * @return whether the line started
	 */
	public boolean startLine(float x, float y, Direction direction) {
		// Only one line can grow at a time; a request during growth is refused.
		if (lineDirection != null) {
			return false;
		}
		for (RectF part : openParts) {
			if (part.contains(x, y)) {
				lineDirection = direction;
				linePart = part;
				lineX = x;
				lineY = y;
				// The line starts with zero length at the touch point, along its own axis.
				lineStart = lineEnd = (direction == Direction.Horizontal) ? x : y;
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the sheep and grows the line up to now.
	 * @return EVENT_SHEEP_HITS_MOVING_LINE (the line is gone, see getHitX/Y),
	 * EVENT_AREA_CHANGE (the line is whole and has cut its part) or EVENT_NONE
	 */
	public int update(long now) {
		// dt is clamped between 0 and 50 ms, and converted to seconds. A 200 ms gap after a pause
		// counts as 0.05 s, and a clock going backwards counts as 0.
		float dt = Math.min(Math.max(now - lastTime, 0), MAX_FRAME_MS) / 1000f;
		lastTime = now;

		for (Sheep sheep : sheeps) {
			sheep.x += sheep.vx * dt;
			sheep.y += sheep.vy * dt;
			RectF part = sheep.part;
			// Hitting a wall clamps the centre back inside and points the speed component away
			// from that wall. This keeps a sheep in its part even after a long step.
			if (sheep.x < part.left + sheepRadius) {
				sheep.x = part.left + sheepRadius;
				sheep.vx = Math.abs(sheep.vx);
			} else if (sheep.x > part.right - sheepRadius) {
				sheep.x = part.right - sheepRadius;
				sheep.vx = -Math.abs(sheep.vx);
			}
			if (sheep.y < part.top + sheepRadius) {
				sheep.y = part.top + sheepRadius;
				sheep.vy = Math.abs(sheep.vy);
			} else if (sheep.y > part.bottom - sheepRadius) {
				sheep.y = part.bottom - sheepRadius;
				sheep.vy = -Math.abs(sheep.vy);
			}
		}

		if (lineDirection == null) {
			return EVENT_NONE;
		}

		if (lineDirection == Direction.Horizontal) {
			// Both ends grow outward at line speed and stop at the part's edges. At 300 px/s and
			// dt 0.02, each end moves 6 px.
			lineStart = Math.max(lineStart - lineSpeed * dt, linePart.left);
			lineEnd = Math.min(lineEnd + lineSpeed * dt, linePart.right);
		} else {
			lineStart = Math.max(lineStart - lineSpeed * dt, linePart.top);
			lineEnd = Math.min(lineEnd + lineSpeed * dt, linePart.bottom);
		}

		RectF line = getMovingLine();
		for (Sheep sheep : sheeps) {
			// Only sheep in the line's own part can break it. The hit point is kept for getHitX
			// and getHitY.
			if (sheep.part == linePart && touches(sheep, line)) {
				hitX = sheep.x;
				hitY = sheep.y;
				lineDirection = null;
				return EVENT_SHEEP_HITS_MOVING_LINE;
			}
		}

		// The line is whole once both ends have reached the edges of its part.
		boolean whole = (lineDirection == Direction.Horizontal)
				? lineStart <= linePart.left && lineEnd >= linePart.right
				: lineStart <= linePart.top && lineEnd >= linePart.bottom;
		if (!whole) {
			return EVENT_NONE;
		}
		cutLinePart();
		// The line is cleared after the cut, so getMovingLine returns null and a new line may
		// start.
		lineDirection = null;
		return EVENT_AREA_CHANGE;
	}

	private boolean touches(Sheep sheep, RectF line) {
		// Clamps the sheep centre onto the rectangle to find the nearest point, then compares
		// squared distances to avoid a square root. A centre at (10, 20) over a line spanning y 18
		// to 22 has distance 0 and touches.
		float dx = sheep.x - Math.max(line.left, Math.min(sheep.x, line.right));
		float dy = sheep.y - Math.max(line.top, Math.min(sheep.y, line.bottom));
		return dx * dx + dy * dy <= sheepRadius * sheepRadius;
	}

	/**
	 * Cuts the line's part in two along the line; each sheep goes to the side its centre is on,
	 * and a side without sheep is filled.
	 */
	private void cutLinePart() {
		RectF first = new RectF(linePart);
		RectF second = new RectF(linePart);
		if (lineDirection == Direction.Horizontal) {
			first.bottom = lineY;
			second.top = lineY;
		} else {
			first.right = lineX;
			second.left = lineX;
		}
		// Removed before the sides are added, so the cut part never stays open alongside its
		// halves.
		openParts.remove(linePart);
		for (RectF side : new RectF[]{first, second}) {
			boolean hasSheep = false;
			for (Sheep sheep : sheeps) {
				// RectF.contains excludes the bottom and right edges, so a centre exactly on the
				// cut line goes to the second side.
				if (sheep.part == linePart && side.contains(sheep.x, sheep.y)) {
					sheep.part = side;
					hasSheep = true;
				}
			}
			if (hasSheep) {
				openParts.add(side);
			} else {
				// A side without sheep is closed off. When both sides hold sheep, nothing is
				// filled, yet update still reports EVENT_AREA_CHANGE.
				filledArea += side.width() * side.height();
			}
		}
	}

	/**
	 * @return the growing line as a thin rectangle, or null when no line grows
	 */
	public RectF getMovingLine() {
		if (lineDirection == null) {
			return null;
		}
		if (lineDirection == Direction.Horizontal) {
			// A new rectangle is built each call, 2 x lineHalfWidth thick, across the line's
			// current ends.
			return new RectF(lineStart, lineY - lineHalfWidth, lineEnd, lineY + lineHalfWidth);
		}
		return new RectF(lineX - lineHalfWidth, lineStart, lineX + lineHalfWidth, lineEnd);
	}

	public List<RectF> getOpenParts() {
		// Returns the live list, which the engine keeps changing.
		return openParts;
	}

	public List<Sheep> getSheeps() {
		return sheeps;
	}

	public float getSheepRadius() {
		return sheepRadius;
	}

	public float getLineHalfWidth() {
		return lineHalfWidth;
	}

	public float getHitX() {
		return hitX;
	}

	public float getHitY() {
		return hitY;
	}
}
