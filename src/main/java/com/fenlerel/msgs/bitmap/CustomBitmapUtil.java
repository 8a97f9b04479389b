/*
 * Factory helpers that build Android Paint, Path and Rect objects for drawing: antialiased fill
 * and stroke paints, optional Porter-Duff transfer modes, a blur sized from stroke width, and
 * integer rectangles rounded outward around points and paths. Most helpers return new objects;
 * smooth(Paint) and blur change and return the paint passed in.
 */
package com.fenlerel.msgs.bitmap;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.serialize.SerializablePaint;

public class CustomBitmapUtil {

	// *****draw stuff
	public static Paint strokeData = blur(stroke(Color.YELLOW, 50), 50);

	public static RectF rect(PointF min, PointF max) {
		return new RectF(min.x, min.y, max.x, max.y);
	}

	public static Paint alpha(int alpha) {
		Paint paint = smooth();
		paint.setAlpha(alpha);
		return paint;
	}

	public static Paint mode(Paint paint, Mode mode) {
		// With a mode the paint is copied so the caller's paint stays unchanged; with null the
		// same instance comes back.
		if (mode != null) {
			paint = new Paint(paint);
			paint.setXfermode(new PorterDuffXfermode(mode));
		}
		return paint;
	}

	public static Paint mode(Mode mode) {
		return mode(new Paint(), mode);
	}

	public static Paint fill(int color, Mode mode) {
		Paint paint = fill(color);
		paint.setXfermode(new PorterDuffXfermode(mode));
		return paint;
	}

	public static Paint fill(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		return paint;
	}

	public static Paint stroke(int color, float thick, Mode mode) {
		Paint paint = stroke(color, thick);
		paint.setXfermode(new PorterDuffXfermode(mode));
		return paint;
	}

	public static Paint stroke(int color, float thick) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(thick);
		return paint;
	}

	public static SerializablePaint strokeMask = SerializablePaint.stroke(Color.TRANSPARENT, 50, 50, Mode.SRC);
	public static SerializablePaint strokeErase = SerializablePaint.stroke(Color.BLACK, 50, 50, Mode.SRC);

	public static Paint blur(Paint paint, float factor) {
		// The blur radius scales with stroke width: width 50 and factor 50 give 50*50/200 = 12.5.
		paint.setMaskFilter(new BlurMaskFilter(paint.getStrokeWidth() * factor / 200f, Blur.NORMAL));
		return paint;
	}

	/**
	 * SRC_IN keeps the drawn layer only where the destination already has alpha; DST_IN keeps the
	 * destination only where the drawn mask has alpha.
	 */
	public static final Mode burnLayerOnMaskMode = Mode.SRC_IN;
	public static final Mode burnMaskOnLayerMode = Mode.DST_IN;

	/**
	 * A single Paint instance shared by every caller, so changing it changes all mask burns.
	 */
	public static final Paint burnMaskOnLayer = mode(burnMaskOnLayerMode);

	public static Path path(RectF bounds) {
		Path path = new Path();
		path.addRect(bounds, Direction.CW);
		return path;
	}

	public static Rect add(Rect src, PointF point, float size) {
		return union(src, fromPoint(point, size));
	}

	/**
	 * Rounds the point outward to whole pixels, then widens by margin: (2.3, 5.7) with margin 1
	 * gives left 1, top 4, right 4, bottom 7.
	 */
	public static Rect fromPoint(PointF point, float margin) { // TODO use
																// roundIn n
																// roundOut
		return new Rect((int) (Math.floor(point.x) - margin), (int) (Math.floor(point.y) - margin),
				(int) (Math.ceil(point.x) + margin), (int) (Math.ceil(point.y) + margin));
	}

	public static Rect union(Rect src, Rect add) {
		// Works on a copy so src is left unchanged.
		Rect union = new Rect(src);
		union.union(add);
		return union;
	}

	public static Rect getBounds(Path path, float margin) {
		RectF rect = new RectF();
		path.computeBounds(rect, true);
		// The exact bounds are grown by margin and rounded outward, so the Rect fully covers the
		// path.
		return new Rect((int) Math.floor(rect.left - margin), (int) Math.floor(rect.top - margin),
				(int) Math.ceil(rect.right + margin), (int) Math.ceil(rect.bottom + margin));
	}

	public static Paint smooth() {
		return smooth(new Paint());
	}

	public static Paint smooth(Paint paint) {
		// Bitmap filtering, antialiasing and dither are set on the passed paint itself, which is
		// returned for chaining.
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
		return paint;
	}

}
