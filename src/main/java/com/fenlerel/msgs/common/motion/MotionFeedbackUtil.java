/*
 * Builds and draws visual feedback around a rectangle shown through a Matrix, usually the
 * concatenation of the given transformations. Corners and edge middles are mapped one by one, so a
 * rotated or skewed rectangle becomes a general quadrilateral. The crop feedback draws L-shaped
 * corner markers and darkens what lies outside the mapped rectangle, and the tablet variant adds a
 * thirds grid. The arrow helpers place a small template arrow between two points with
 * MatrixUtils.poly2poly.
 */
package com.fenlerel.msgs.common.motion;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.utils.DrawUtils;

public class MotionFeedbackUtil {
	public static void drawCropFeedback(Canvas canvas, int canvasWidth,
			int canvasHeight, Matrix... transformations) {
		RectF rect = new RectF(0, 0, canvasWidth, canvasHeight);
		Matrix m = MatrixUtils.concat(transformations);
		Path cropMarkers = MotionFeedbackUtil.getCropMarkers(rect, m,
				GeometryUtils.dpToPx(20), true);
		Paint workingBorderPaint = new Paint(DrawUtils.getInvertPaint());
		workingBorderPaint.setStrokeWidth(GeometryUtils.dpToPx(5));

		canvas.drawPath(cropMarkers, workingBorderPaint);
		// The mask is the mapped outline plus the whole canvas rectangle added counter-clockwise;
		// under winding fill, when the outline runs clockwise its inside gets zero winding, so the
		// translucent black covers only the surroundings.
		SerializablePath shadow = new SerializablePath(rect);
		shadow.transform(m);
		shadow.addRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
				Path.Direction.CCW);
		canvas.drawPath(shadow.getPath(), DrawUtils.getDashedInvertPaint());
		canvas.drawPath(shadow.getPath(), SerializablePaint.fill(
				Color.argb(90, 0, 0, 0)).getPaint());
	}

	public static void drawCropFeedbackTablet(Canvas canvas, int canvasWidth,
			int canvasHeight, boolean drawMarkers, Matrix... transformations) {
		RectF rect = new RectF(0, 0, canvasWidth, canvasHeight);
		Matrix m = MatrixUtils.concat(transformations);
		// Without markers the outline uses the plain invert paint instead of the dashed one; the
		// shadow alpha here is 204 rather than 90.
		if (drawMarkers) {
			Path cropMarkers = MotionFeedbackUtil.getCropMarkers(rect, m,
					GeometryUtils.dpToPx(20), false);
			Paint workingBorderPaint = new Paint(DrawUtils.getInvertPaint());
			workingBorderPaint.setStrokeWidth(GeometryUtils.dpToPx(5));

			canvas.drawPath(cropMarkers, workingBorderPaint);
		}
		SerializablePath shadow = new SerializablePath(rect);
		shadow.transform(m);
		shadow.addRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
				Path.Direction.CCW);
		canvas.drawPath(shadow.getPath(),
				drawMarkers ? DrawUtils.getDashedInvertPaint()
						: DrawUtils.getInvertPaint());
		canvas.drawPath(shadow.getPath(), SerializablePaint.fill(
				Color.argb(204, 0, 0, 0)).getPaint());

		// Three divisions give two vertical and two horizontal lines as endpoint pairs: (3 - 1) *
		// 2 * 2 = 8 points, verticals first; a 900 by 600 rect puts them at x = 300, 600 and y =
		// 200, 400.
		int divisions = 3;
		PointF pointFs[] = new PointF[(divisions - 1) * 2 * 2];
		int pIndex = 0;

		float xLength = rect.width() / divisions;
		float yLength = rect.height() / divisions;
		for (int x = 1; x < divisions; x++) {
			pointFs[pIndex++] = new PointF(rect.left + x * xLength, rect.top);
			pointFs[pIndex++] = new PointF(rect.left + x * xLength, rect.bottom);
		}
		for (int y = 1; y < divisions; y++) {
			pointFs[pIndex++] = new PointF(rect.left, rect.top + y * yLength);
			pointFs[pIndex++] = new PointF(rect.right, rect.top + y * yLength);
		}

		// Endpoints are mapped so the grid follows the transformed rectangle; each line is drawn
		// black, then white shifted one pixel, in x for the verticals (first half of the array)
		// and in y for the rest.
		pointFs = MatrixUtils.transform(pointFs, m);
		for (int i = 0; i < pointFs.length; i += 2) {
			canvas.drawLine(pointFs[i].x, pointFs[i].y, pointFs[i + 1].x,
					pointFs[i + 1].y,
					SerializablePaint.fill(Color.argb(255, 0, 0, 0)).getPaint());
			if (i < pointFs.length / 2) {
				canvas.drawLine(1 + pointFs[i].x, pointFs[i].y,
						1 + pointFs[i + 1].x, pointFs[i + 1].y,
						SerializablePaint.fill(
								Color.argb(255, 255, 255, 255)).getPaint());
			} else {
				canvas.drawLine(pointFs[i].x, 1 + pointFs[i].y,
						pointFs[i + 1].x, 1 + pointFs[i + 1].y,
						SerializablePaint.fill(
								Color.argb(255, 255, 255, 255)).getPaint());
			}
		}
	}

	/**
	 * Template arrow: a shaft from y = 0 to 2 and a head spanning x = -1 to 3 with its tip at (1,
	 * 3), so the bounds' horizontal centre is x = 1.
	 */
	public static Path arrow() {
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(0, 2);
		path.lineTo(-1, 2);
		path.lineTo(1, 3);
		path.lineTo(3, 2);
		path.lineTo(2, 2);
		path.lineTo(2, 0);
		path.lineTo(0, 0);
		path.close();
		return path;
	}

	/**
	 * Point at the given distance from a toward b, e.g. a = (0,0), b = (10,0), length 4 gives
	 * (4,0); when a equals b the zero divisor makes the result NaN.
	 */
	public static PointF abx(PointF a, PointF b, float length) {
		float d = GeometryUtils.distance(a, b);
		PointF result = new PointF();
		result.x = a.x + (b.x - a.x) * length / d;
		result.y = a.y + (b.y - a.y) * length / d;
		return result;
	}

	/**
	 * The points at aoffset and boffset along a to b become targets for the template's base centre
	 * (1, 0) and tip (1, 3), and the fresh template is transformed in place.
	 */
	public static Path arrow(PointF a, PointF b, float aoffset, float boffset) {
		PointF p = abx(a, b, aoffset);
		PointF q = abx(a, b, boffset);
		Path arrow = arrow();
		RectF bounds = new RectF();
		arrow.computeBounds(bounds, true);
		Matrix trans = MatrixUtils.poly2poly(new float[] {
				(bounds.left + bounds.right) / 2, bounds.top,
				(bounds.left + bounds.right) / 2, bounds.bottom, p.x, p.y,
				q.x, q.y });
		arrow.transform(trans);
		return arrow;
	}

	/**
	 * Four arrows point up, down, left and right from f, each running from 60 to 80 units away;
	 * transform copies the shared template, so it stays unchanged between placements.
	 */
	public static Path allArrows(PointF f) {
		Path a = arrow();

		Path all = new Path();
		int da = 60;
		int db = 80;

		all.addPath(transform(a, new PointF(f.x, f.y - da), new PointF(f.x, f.y
				- db)));
		all.addPath(transform(a, new PointF(f.x, f.y + da), new PointF(f.x, f.y
				+ db)));
		all.addPath(transform(a, new PointF(f.x - da, f.y), new PointF(f.x - db,
				f.y)));
		all.addPath(transform(a, new PointF(f.x + da, f.y), new PointF(f.x + db,
				f.y)));

		return all;
	}

	public static Path transform(Path a, PointF p0, PointF p1) {
		RectF bounds = new RectF();
		a.computeBounds(bounds, true);
		Matrix trans = MatrixUtils.poly2poly(new float[] {
				(bounds.left + bounds.right) / 2, bounds.top,
				(bounds.left + bounds.right) / 2, bounds.bottom, p0.x, p0.y,
				p1.x, p1.y });
		Path copy = new Path(a);
		copy.transform(trans);
		return copy;
	}

	/**
	 * norm carries m0 to the origin and m to (d, 0); the radius-100 arc from 30 back to -30
	 * degrees and the tick from (100, 0) to (50, 0) are built there and mapped back with its
	 * inverse, so they sit at m0 facing m.
	 */
	public static Path rotate(PointF m0, PointF m) {
		float d = GeometryUtils.distance(m0, m);
		Matrix norm = MatrixUtils.poly2poly(new float[] { m0.x, m0.y, m.x, m.y,
				0, 0, d, 0 });
		Path path = new Path();

		path.addArc(new RectF(-100, -100, 100, 100), 30, -60);
		path.moveTo(100, 0);
		path.lineTo(50, 0);
		path.transform(MatrixUtils.invert(norm));

		return path;
	}

	public static Path getCropMarkers(RectF rect, Matrix m, float trapezePixels,
			boolean drawTrapezeMidles) {
		PointF[] pointFs = GeometryUtils.getCorners(rect);
		return getCropMarkers(pointFs, m, trapezePixels, drawTrapezeMidles);
	}

	/**
	 * Expects four corners in ring order; each corner gets an L from a point trapezePixels toward
	 * the previous corner, through the corner, to a point trapezePixels toward the next, and
	 * middle i gets a segment reaching trapezePixels / 2 toward corners i and i + 1.
	 */
	public static Path getCropMarkers(PointF[] pointFs, Matrix m,
			float trapezePixels, boolean drawTrapezeMidles) {
		Path markers = new Path();
		PointF[] transformedCorners = MatrixUtils.transform(pointFs, m);
		PointF[] transformedMiddles;
		if (drawTrapezeMidles) {
			transformedMiddles = MatrixUtils.transform(
					GeometryUtils.getMiddles(pointFs), m);
		} else {
			transformedMiddles = null;
		}
		for (int i = 0; i < 4; i++) {
			PointF s = transformedCorners[i];
			PointF a = transformedCorners[(i + 1) % 4];
			PointF b = transformedCorners[(i + 3) % 4];
			markers.addPath(GeometryUtils.path(sector(s, b, trapezePixels), s,
					sector(s, a, trapezePixels)));
			if (drawTrapezeMidles) {
				PointF middle = transformedMiddles[i];
				markers.addPath(GeometryUtils.path(sector(middle,
						transformedCorners[i], trapezePixels / 2), sector(
						middle, transformedCorners[(i + 1) % 4],
						trapezePixels / 2)));
			}
		}
		return markers;
	}

	/**
	 * Same construction as abx, NaN when s equals e.
	 */
	private static PointF sector(PointF s, PointF e, float offset) {
		float d = GeometryUtils.distance(s, e);
		PointF result = new PointF();
		result.x = s.x + (e.x - s.x) * offset / d;
		result.y = s.y + (e.y - s.y) * offset / d;
		return result;
	}

	public static SerializablePath getFeedMarkers(RectF rect, Matrix m) {
		PointF[] originalCorners = GeometryUtils.getCorners(rect);
		return getFeedMarkers(originalCorners, m);
	}

	/**
	 * Small squares 2 * dpToPx(4) on a side centred on each mapped corner and middle; they stay
	 * axis-aligned because only their centres are transformed.
	 */
	public static SerializablePath getFeedMarkers(PointF[] originalCorners,
			Matrix m) {
		SerializablePath markers = new SerializablePath();
		PointF[] transformedCorners = MatrixUtils.transform(originalCorners, m);
		PointF[] transformedMiddles = MatrixUtils.transform(
				GeometryUtils.getMiddles(originalCorners), m);
		int delta = GeometryUtils.dpToPx(4);
		for (int i = 0; i < 4; i++) {
			PointF corner = transformedCorners[i];
			SerializablePath sp1 = new SerializablePath();
			sp1.addRect(corner.x - delta, corner.y - delta, corner.x + delta,
					corner.y + delta, Path.Direction.CW);
			markers.addPath(sp1);

			// mid
			corner = transformedMiddles[i];
			SerializablePath sp2 = new SerializablePath();
			sp2.addRect(corner.x - delta, corner.y - delta, corner.x + delta,
					corner.y + delta, Path.Direction.CW);
			markers.addPath(sp2);
		}
		return markers;
	}
}
