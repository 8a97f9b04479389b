/*
 * Factories for SerializablePath shapes: squares, rounded squares, circles, regular polygons,
 * crosses, lines and a small arrow. prototype fits a copy of an existing path into a given box.
 * strokePreview builds a plain Path curve sized to a preview area. Each method builds a new path
 * and returns it.
 */
package com.fenlerel.msgs.geometry;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.serialize.SerializablePath;

public class PathUtils {
	public static SerializablePath createRoundRect(int dimen, float rx, float ry) {
		SerializablePath ret = new SerializablePath();
		ret.addRoundRect(new RectF(0, 0, dimen, dimen), rx, ry, Path.Direction.CCW);
		return ret;
	}

	public static SerializablePath createRect(int dimen) {
		SerializablePath ret = new SerializablePath();
		ret.addRect(0, 0, dimen, dimen);
		return ret;
	}

	public static SerializablePath createCirc(int dimen) {
		SerializablePath ret = new SerializablePath();
		// The circle is centered on the origin with radius dimen, so it spans from -dimen to dimen
		// on each axis, unlike the squares, which start at the origin.
		ret.addCircle(0, 0, dimen, Path.Direction.CW);
		return ret;
	}

	/**
	 * Places the vertices evenly on a circle about the origin, starting at (0, radius), with x
	 * from sin and y from cos. For example, 4 vertices give (0,r), (r,0), (0,-r) and (-r,0), apart
	 * from tiny rounding. With 0 vertices the loop never divides, and only close runs.
	 */
	public static SerializablePath createPoly(int radius, int polygonVertexes) {
		SerializablePath ret = new SerializablePath();

		for (int i = 0; i < polygonVertexes; i++) {
			double alpha = (2 * Math.PI * i) / polygonVertexes;
			float x = (float) (Math.sin(alpha) * radius);
			float y = (float) (Math.cos(alpha) * radius);
			if (i == 0)
				ret.moveTo(x, y);
			else
				ret.lineTo(x, y);
		}
		ret.close();
		return ret;
	}

	public static SerializablePath createPath(RectF rectF, Matrix position) {
		SerializablePath ret = new SerializablePath();
		ret.addRect(rectF, Path.Direction.CW);
		ret.transform(position);
		return ret;
	}

	/**
	 * The second moveTo starts a new contour, so the path has two separate strokes, horizontal and
	 * vertical, and no link between them.
	 */
	public static SerializablePath cross(float x, float y, float delta) {
		SerializablePath ret = new SerializablePath();
		ret.moveTo(x - delta, y);
		ret.lineTo(x + delta, y);
		ret.moveTo(x, y - delta);
		ret.lineTo(x, y + delta);
		return ret;
	}

	/**
	 * Works on a new path built from prototype. The matrix maps the path's bounds onto the box
	 * from topLeft to bottomRight, which stretches the shape on each axis to fill it.
	 */
	public static SerializablePath prototype(PointF topLeft, PointF bottomRight, SerializablePath prototype) {
		SerializablePath p = new SerializablePath(prototype);

		RectF bounds = p.getBounds();

		Matrix m = MatrixUtils.poly2poly(bounds, new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y));

		p.transform(m);

		return p;
	}

	public static SerializablePath line(float x1, float y1, float x2, float y2) {
		SerializablePath ret = new SerializablePath();
		ret.moveTo(x1, y1);
		ret.lineTo(x2, y2);
		return ret;
	}

	/**
	 * Outlines an arrow inside a 3 by 3 unit box, with its point at the origin. Callers scale it,
	 * for example through prototype.
	 */
	public static SerializablePath topLeftArrow() {
		SerializablePath ret = new SerializablePath();
		ret.moveTo(0, 0);
		ret.lineTo(3, 0);
		ret.lineTo(2, 1);
		ret.lineTo(3, 2);
		ret.lineTo(2, 3);
		ret.lineTo(1, 2);
		ret.lineTo(0, 3);
		ret.close();
		return ret;
	}

	public static SerializablePath buildRect() {
		int dx = 100;
		return buildRect(dx);
	}

	/**
	 * Draws a square centered on the origin with half-side dx, so the default 100 spans from -100
	 * to 100. The last lineTo already returns to the start before close.
	 */
	public static SerializablePath buildRect(int dx) {
		SerializablePath pth = new SerializablePath();
		pth.moveTo(-dx, -dx);
		pth.lineTo(dx, -dx);
		pth.lineTo(dx, dx);
		pth.lineTo(-dx, dx);
		pth.lineTo(-dx, -dx);
		pth.close();
		return pth;
	}

	public static SerializablePath buildRoundRect() {
		SerializablePath caps_do_round = new SerializablePath();
		caps_do_round.addRoundRect(new RectF(0, 0, 100, 100), 10, 10, Path.Direction.CW);
		return caps_do_round;
	}

	public static SerializablePath buildCircle() {
		SerializablePath pth = new SerializablePath();
		pth.addCircle(50, 50, 50, Path.Direction.CW);
		return pth;
	}

	/**
	 * Gives the same vertices as createPoly for the same count and radius, with the arguments
	 * swapped.
	 */
	public static SerializablePath buildPoly(int verts, int rad) {
		SerializablePath pth = new SerializablePath();
		double gamma = Math.PI * 2 / verts;
		for (int i = 0; i < verts; i++) {
			double x = Math.sin(gamma * i) * rad;
			double y = Math.cos(gamma * i) * rad;
			if (i == 0)
				pth.moveTo((float) x, (float) y);
			else
				pth.lineTo((float) x, (float) y);
		}
		pth.close();
		return pth;
	}

	/**
	 * Runs from (ss,ss) to (w-ss,h-ss) through two control points on opposite sides. The integer
	 * division floors the control x values: for w=100 and ss=5, cp1.x is 90/4=22 and cp2.x is
	 * 100-(90-22)/2=66. The curve is split at the point middle gives for the two control points,
	 * and each half is drawn as a quadratic whose control point comes from estimateBezier.
	 */
	public static Path strokePreview(int w, int h, int ss) {
		PointF sp = new PointF(ss, ss);
		PointF cp1 = new PointF((w - ss * 2) / 4, h - ss);
		PointF cp2 = new PointF(w - (w - ss * 2 - (w - ss * 2) / 4) / 2, ss);
		PointF ep = new PointF(w - ss, h - ss);
		PointF m = GeometryUtils.middle(cp1, cp2);
		PointF midLimit1 = GeometryUtils.estimateBezier(sp, cp1, m);
		PointF midLimit2 = GeometryUtils.estimateBezier(m, cp2, ep);
		Path ret = new Path();
		ret.moveTo(sp.x, sp.y);
		ret.quadTo(midLimit1.x, midLimit1.y, m.x, m.y);
		ret.quadTo(midLimit2.x, midLimit2.y, ep.x, ep.y);
		return ret;
	}
}
