/*
 * Models a straight guide line between two points and answers snapping questions about it:
 * projecting a point onto the line, perpendicular distance, and whether another line is parallel
 * or orthogonal. Each instance builds a matrix, norm, that lays the line onto the x axis with a on
 * the origin. Every query maps points through norm, reads y as a distance or x as a position, and
 * maps back. Static build turns a transformable's bounds into its edge lines, optionally adding
 * two midlines.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

public class MagnetLine {

	public MagnetLine(PointF a, PointF b) {
		this.start = a;
		this.end = b;

		float dst = GeometryUtils.distance(a, b);
		// poly2poly receives a and b followed by their targets (0,0) and (dst,0), so the line's
		// length is kept and a distance in this frame equals one in the original space.
		norm = MatrixUtils.poly2poly(new PointF[] { a, b, new PointF(0, 0), new PointF(dst, 0) });
	}

	private Matrix norm;
	private PointF start;
	private PointF end;

	public MagnetLine transform(Matrix matrix) {
		return new MagnetLine(MatrixUtils.translate(start, matrix), MatrixUtils.translate(end, matrix));
	}

	public PointF getA() {
		return this.start;
	}
	
	public PointF getB() {
		return this.end;
	}

	/**
	 * Projects a point onto the infinite line by dropping its y in the line frame. Example: for
	 * the line (0,0)-(10,0), the point (3,4) maps to (3,0).
	 */
	public PointF transform(PointF pointF) {
		PointF p1 = MatrixUtils.translate(pointF, norm);
		PointF p2 = new PointF(p1.x, 0);
		return MatrixUtils.invert(p2, norm);
	}

	/**
	 * Counts as parallel when both endpoints of the other line get the same y in this frame; the
	 * float comparison is exact, with no tolerance.
	 */
	public boolean isParallel(MagnetLine line) {
		float[] floats = new float[] { line.start.x, line.start.y, line.end.x, line.end.y };
		norm.mapPoints(floats);
		return floats[1] == floats[3];
	}

	/**
	 * Counts as orthogonal when the other line's endpoints share an x in this frame.
	 */
	public boolean isOrthogonal(MagnetLine line) {
		MagnetLine l = line.transform(norm);
		return l.start.x == l.end.x;
	}

	/**
	 * Draws this line extended across the screen. The endpoints are taken to screen space, and a
	 * 2000-pixel square around the screen origin is laid into a frame where a sits at 0 and b at
	 * 1. The square's x extent gives two far points on the line, which are mapped back, then drawn
	 * with an identity matrix since they are already in pixels.
	 */
	public void feedback(Canvas screenCanvas) {

		screenCanvas.getMatrix();
		PointF aonscreen = MatrixUtils.translate(start, screenCanvas.getMatrix());
		PointF bonscreen = MatrixUtils.translate(end, screenCanvas.getMatrix());
		Path maxScreenBounds = new Path();
		maxScreenBounds.addRect(new RectF(-1000, -1000, +1000, +1000), Path.Direction.CW);
		Matrix trans = MatrixUtils.poly2poly(new PointF[] { aonscreen, bonscreen, new PointF(0, 0), new PointF(1, 0) });
		maxScreenBounds.transform(trans);
		RectF bounds = GeometryUtils.getBounds(maxScreenBounds);
		PointF aa = MatrixUtils.invert(new PointF(bounds.left, 0), trans);
		PointF bb = MatrixUtils.invert(new PointF(bounds.right, 0), trans);
		Path roundpath = GeometryUtils.path(aa, bb);
		screenCanvas.save();
		screenCanvas.setMatrix(new Matrix());
		screenCanvas.drawPath(roundpath, PaintUtils.getFeedbackPaint());
		screenCanvas.restore();

	}

	/**
	 * Works like feedback, but first maps a dx by dy rectangle through the inverse of cp. The
	 * result is clipped to that rectangle's extent along the line and returned in the line's own
	 * coordinates.
	 */
	private Path buildPath(int dx, int dy, Matrix cp) {
		Path p = new Path();
		p.addRect(new RectF(0, 0, dx, dy), Path.Direction.CW);
		p.transform(MatrixUtils.invert(cp));
		p.transform(norm);
		RectF bounds = GeometryUtils.getBounds(p);
		PointF aa = MatrixUtils.invert(new PointF(bounds.left, 0), norm);
		PointF bb = MatrixUtils.invert(new PointF(bounds.right, 0), norm);
		return GeometryUtils.path(aa, bb);
	}

	/**
	 * Non-parallel lines get Float.MAX_VALUE, so they rank last in any minimum; otherwise the gap
	 * is measured from the other line's start.
	 */
	public float distance(MagnetLine magnetLine) {
		if (!isParallel(magnetLine))
			return Float.MAX_VALUE;
		return distance(magnetLine.start);
	}

	/**
	 * Perpendicular distance is the absolute y in the line frame. For the line (0,0)-(10,0) and
	 * the point (3,4) this gives 4.
	 */
	public float distance(PointF pointF) {
		PointF t = MatrixUtils.translate(pointF, norm);
		return Math.abs(t.y);
	}

	/**
	 * Sum of both endpoint distances; it is zero only when the other line lies on this one.
	 */
	public float nonParallelDistance(MagnetLine magnetLine) {
		return distance(magnetLine.getA()) + distance(magnetLine.getB());
	}

	/**
	 * Returns the motion that lays the other line onto this one. In the line frame its endpoints
	 * are ordered by x, so the segment is not turned end over end. Its midpoint is then dropped
	 * straight onto the axis and b lands half its length further right, keeping the length and the
	 * midpoint x. Wrapping with norm and its inverse expresses that motion in the original
	 * coordinates.
	 */
	public Matrix nonParallelMotion(MagnetLine magnetLine) {
		PointF a = MatrixUtils.translate(magnetLine.getA(), norm);
		PointF b = MatrixUtils.translate(magnetLine.getB(), norm);
		if (a.x > b.x) {
			PointF t = a;
			a = b;
			b = t;
		}
		PointF mid = GeometryUtils.middle(a, b);
		float dist = GeometryUtils.distance(a, b);
		Matrix motion = MatrixUtils.poly2poly(new PointF[] { mid, b, new PointF(mid.x, 0), new PointF(mid.x + dist / 2, 0) });
		return MatrixUtils.concat(norm, motion, MatrixUtils.invert(norm));
	}

	public static List<MagnetLine> build(boolean middles, Transformable comparable) {
		return build(middles, comparable, comparable.getPosition());
	}
	
	/**
	 * Corners of the absolute bounds are mapped by screen and joined in order, and the modulo
	 * closes the last corner back to the first, giving one line per edge. With middles, two more
	 * lines join midpoints of corner pairs. Both steps index corners 0 to 3, so getCorners must
	 * return at least four points.
	 */
	public static List<MagnetLine> build(boolean middles, Transformable comparable, Matrix screen) {
		RectF absolute = comparable.getAbsoluteBounds();
		PointF[] points = GeometryUtils.getCorners(absolute);
		points = MatrixUtils.transform(points, screen);
		List<MagnetLine> result = new ArrayList<MagnetLine>();
		for (int i = 0; i < points.length; i++) {
			PointF p1 = points[i];
			PointF p2 = points[(i + 1) % points.length];
			result.add(new MagnetLine(p1, p2));
		}
		if (middles) {
			result.add(new MagnetLine(GeometryUtils.middle(points[0], points[1]), GeometryUtils.middle(points[1], points[3])));
			result.add(new MagnetLine(GeometryUtils.middle(points[1], points[2]), GeometryUtils.middle(points[3], points[0])));
		}
		return result;	
	}	

}
