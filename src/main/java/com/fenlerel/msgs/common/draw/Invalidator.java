/*
 * Computes the screen rectangle to redraw as touch events arrive. handle runs per event and
 * returns that area, or null for the whole view. pop fetches the area for redraw and gesture end,
 * and may reset or advance state. Full and empty never bound anything. Selection and Vector box
 * the span from the touch-down point, and Stroke boxes the newest points.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenlerel.msgs.bitmap.CustomBitmapUtil;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.geometry.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

public interface Invalidator {
	public Rect handle(DetectorEvent event);

	public Rect pop();

	public static class Full implements Invalidator {
		@Override
		public Rect handle(DetectorEvent event) {
			return null;
		}

		@Override
		public Rect pop() {
			return null;
		}
	}

	public static class Selection implements Invalidator {
		float expand;
		PointF origin;
		PointF current;
		Rect currentRect = new Rect();
		PointF downPoint;

		public Selection(float expand) {
			this.expand = expand;
		}

		@Override
		public Rect handle(DetectorEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Both start at the touch-down point; downPoint never moves afterwards.
				origin = downPoint = new PointF(event.getX(), event.getY());
			}
			current = new PointF(event.getX(), event.getY());

			RectF prevRect = new RectF(origin.x, origin.y, downPoint.x, downPoint.y);
			RectF currentRectF = new RectF(origin.x, origin.y, current.x, current.y);

			prevRect.union(currentRectF);
			// Rounded outward, widened by expand and kept, so pop returns it without changing
			// state.
			currentRect = GeometryUtils.expand(GeometryUtils.toOutRect(prevRect), expand);
			return currentRect;
		}

		@Override
		public Rect pop() {
			return currentRect;
		}

	}

	public static class Vector implements Invalidator {

		int expand;
		PointF origin;
		PointF last;
		PointF current;

		public Vector(int expand) {
			this.expand = expand;
		}

		@Override
		public Rect handle(DetectorEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				last = current = origin = new PointF(event.getX(), event.getY());
			} else {

				current = new PointF(event.getX(), event.getY());
			}

			return buildInvalid();
		}

		private Rect buildInvalid() {

			// Union of the box to the last shown point and the box to the newest one, so the
			// redraw covers old and new shapes; e.g. origin (0,0), last (10,10), current (20,5)
			// give (0,0,20,10) before growing by expand.
			RectF prevRect = new RectF(origin.x, origin.y, last.x, last.y);
			RectF currentRectF = new RectF(origin.x, origin.y, current.x, current.y);

			prevRect.union(currentRectF);
			return GeometryUtils.expand(GeometryUtils.toOutRect(prevRect), expand);
		}

		@Override
		public Rect pop() {
			if (origin == null) {
				return null;
			}

			Rect invalid = buildInvalid();
			// Advancing last here means the next box only has to cover what was shown at this pop.
			last = current;
			return invalid;
		}

	}

	public static class Stroke implements Invalidator {

		private List<PointF> points = new ArrayList<PointF>();
		private int numPoints;
		private float strokeWidth;
		private Rect invalidate;

		public Stroke(float strokeWidth) {
			this(strokeWidth, 3);
		}

		public Stroke(float strokeWidth, int numPoints) {
			this.strokeWidth = strokeWidth;
			this.numPoints = numPoints;
		}

		@Override
		public Rect handle(DetectorEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				points.clear();
			}
			points.add(new PointF(event.getX(), event.getY()));
			// Only the newest numPoints points are kept, three by default, so the box tracks the
			// recent segment.
			if (points.size() > numPoints) {
				points.remove(0);
			}

			// The box keeps growing across events until pop clears it.
			if (invalidate == null) {
				invalidate = CustomBitmapUtil.fromPoint(points.get(0), strokeWidth);
			}

			for (PointF point : points) {
				invalidate = CustomBitmapUtil.add(invalidate, point, strokeWidth);
			}

			return invalidate;
		}

		@Override
		public Rect pop() {
			Rect prev = invalidate;
			invalidate = null;
			return prev;
		}

	}

	public static final Invalidator empty = new Invalidator() {

		@Override
		public Rect handle(DetectorEvent event) {
			return null;
		}

		@Override
		public Rect pop() {
			return null;
		}

	};

}
