package com.fenlerel.msgs.common.transform.rect;

import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

/**
 * Rectangle moved and resized through anchors: its four corners and four side middles resize it,
 * and a touch inside it moves it whole. Each side stays between 1 and the maximum size, and a
 * corner or side never passes the opposite one. While locked, resizing keeps the width to height
 * ratio the rectangle had when the anchor was taken.
 */
public class MovingRect extends RectF implements AnchorTransformable {

	private static final float MIN_SIZE = 1f;

	private final float maxSize;
	private boolean locked;

	/**
	 * RectF's copy constructor copies the coordinates, so later changes to rect do not reach this
	 * one.
	 */
	public MovingRect(RectF rect, float maxSize) {
		super(rect);
		this.maxSize = maxSize;
	}

	public float getMaxSize() {
		return maxSize;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * The corner or side middle nearest to the point within threshold; otherwise, for a point
	 * inside, an anchor that moves the whole rectangle; otherwise null.
	 */
	@Override
	public Anchor anchor(PointF at, float threshold) {
		// The comparison is <=, so on a tie the later candidate wins and a side middle beats a
		// corner. Starting at threshold means nothing farther than threshold is picked.
		Anchor[] candidates = {
				new Corner(-1, -1), new Corner(1, -1), new Corner(1, 1), new Corner(-1, 1),
				new Side(0, -1), new Side(1, 0), new Side(0, 1), new Side(-1, 0)};
		Anchor best = null;
		float bestDistance = threshold;
		for (Anchor candidate : candidates) {
			float distance = candidate.distance(at);
			if (distance <= bestDistance) {
				best = candidate;
				bestDistance = distance;
			}
		}
		// A point inside but near no handle moves the whole rectangle; a point outside gets null.
		if (best == null && contains(at.x, at.y)) {
			best = new Mover(at);
		}
		return best;
	}

	/**
	 * Anchors act at once on each set, so there is nothing to prepare.
	 */
	@Override
	public void moveStart() {
	}

	@Override
	public void moveEnd() {
	}

	@Override
	public RectF getBounds() {
		// The rectangle itself is returned, not a copy, so callers see later moves.
		return this;
	}

	private float ratio() {
		// A zero height would divide by zero; 1 treats the rectangle as square.
		return height() > 0 ? width() / height() : 1f;
	}

	private static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * Horizontal side: -1 left, 1 right, 0 none; vertical side: -1 top, 1 bottom, 0 none.
	 */
	private float xOf(int side) {
		return side < 0 ? left : (side > 0 ? right : centerX());
	}

	private float yOf(int side) {
		return side < 0 ? top : (side > 0 ? bottom : centerY());
	}

	private abstract class Handle implements Anchor {
		final int sx;
		final int sy;
		/** ratio kept while locked, taken when the anchor is created */
		final float ratio = ratio();

		Handle(int sx, int sy) {
			this.sx = sx;
			this.sy = sy;
		}

		@Override
		public PointF get() {
			return new PointF(xOf(sx), yOf(sy));
		}

		@Override
		public float distance(PointF point) {
			return GeometryUtils.distance(get(), point);
		}

		/**
		 * Places the moving sides so the rectangle is w by h from the fixed sides.
		 */
		void apply(float w, float h) {
			// A zero index leaves that axis alone, so Side passes 0 for the size it does not drag.
			if (sx > 0) right = left + w;
			else if (sx < 0) left = right - w;
			if (sy > 0) bottom = top + h;
			else if (sy < 0) top = bottom - h;
		}
	}

	private class Corner extends Handle {
		Corner(int sx, int sy) {
			super(sx, sy);
		}

		@Override
		public void set(PointF point) {
			float fixedX = xOf(-sx);
			float fixedY = yOf(-sy);
			// The sign flip makes the size positive on either side. For example, a left corner (sx
			// -1) with right at 100 and the finger at 40 gives w = -1 * (40 - 100) = 60. A finger
			// past the fixed side gives a negative value, which is clamped to MIN_SIZE, so the
			// corner never crosses.
			float w = clamp(sx * (point.x - fixedX), MIN_SIZE, maxSize);
			float h = clamp(sy * (point.y - fixedY), MIN_SIZE, maxSize);
			if (locked) {
				// The axis the finger went further along decides, the other follows the ratio.
				if (w / h > ratio) h = w / ratio;
				else w = h * ratio;
				// Following the ratio can push one side past maxSize. That side is then cut to
				// maxSize and the other side is recomputed from the ratio.
				if (w > maxSize) {
					w = maxSize;
					h = w / ratio;
				}
				if (h > maxSize) {
					h = maxSize;
					w = h * ratio;
				}
			}
			apply(w, h);
		}
	}

	private class Side extends Handle {
		Side(int sx, int sy) {
			super(sx, sy);
		}

		@Override
		public void set(PointF point) {
			float cx = centerX();
			float cy = centerY();
			// A side handle has exactly one nonzero index, and that index picks the axis being
			// dragged.
			if (sx != 0) {
				float w = clamp(sx * (point.x - xOf(-sx)), MIN_SIZE, maxSize);
				if (locked) {
					// The ratio is width over height, so the height follows as w / ratio.
					float h = w / ratio;
					if (h > maxSize) {
						h = maxSize;
						w = h * ratio;
					}
					// The other dimension grows about the middle.
					top = cy - h / 2;
					bottom = cy + h / 2;
				}
				apply(w, 0);
			} else {
				float h = clamp(sy * (point.y - yOf(-sy)), MIN_SIZE, maxSize);
				if (locked) {
					float w = h * ratio;
					if (w > maxSize) {
						w = maxSize;
						h = w / ratio;
					}
					left = cx - w / 2;
					right = cx + w / 2;
				}
				apply(0, h);
			}
		}
	}

	/**
	 * Moves the whole rectangle, keeping the grabbed point under the finger.
	 */
	private class Mover implements Anchor {
		private final float dx;
		private final float dy;

		Mover(PointF grab) {
			// This is the grab point's offset from the top-left corner, kept for the whole drag.
			// For example, a grab at (50, 30) with left 40 and top 20 gives (10, 10).
			dx = grab.x - left;
			dy = grab.y - top;
		}

		@Override
		public PointF get() {
			return new PointF(left + dx, top + dy);
		}

		@Override
		public void set(PointF point) {
			// Only the position changes, so the width and height stay as they were.
			offsetTo(point.x - dx, point.y - dy);
		}

		@Override
		public float distance(PointF point) {
			return GeometryUtils.distance(get(), point);
		}
	}
}
