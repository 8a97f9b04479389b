/*
 * Turns touch events into strokes painted on an offscreen ARGB bitmap, which prepareOverlay
 * exposes as a shader. The expected order is prepareOverlay, then a down event to handle before
 * any move or up, then draw with the rectangle that handle returned, and release at the end to
 * recycle the bitmap. tap draws a single dot instead of a stroke. Simple draws a smoothed path,
 * Pattern hands timed points to a Brush, and Textured wraps another handler and masks a texture by
 * its stroke.
 */
package com.fenlerel.msgs.editor.handlers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.draw.TouchPoint;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.brushes.Brush;
import com.fenlerel.msgs.editor.brushes.BrushManager;

import java.util.LinkedList;
import java.util.List;

public interface BrushHandler {

	Shader prepareOverlay(int width, int height);

	PorterDuff.Mode getMode();

	/**
	 * Returns the area the event changed; implementations widen it by the stroke width or the
	 * brush radius.
	 */
	Rect handle(DetectorEvent detectorEvent);

	/**
	 * Paints into the overlay bitmap, limited to accumulated and, when clipper is not null, to its
	 * boundary path.
	 */
	void draw(Rect accumulated, Region clipper);

	void release();

	Rect tap(PointF pointF);

	/**
	 * Paints one path with a stroke paint built from colour, width and blur; the two-argument
	 * constructor uses black.
	 */
	public final static class Simple implements BrushHandler {

		private Bitmap strokeDestination;
		private Paint stroke;

		public Simple(float strokeSize, int blur) {
			this(strokeSize, blur, Color.BLACK);
		}

		public Simple(float strokeSize, int blur, int color) {
			stroke = SerializablePaint.stroke(color, strokeSize, blur).getPaint();
		}

		@Override
		public Shader prepareOverlay(int width, int height) {
			// Must run before draw, tap or release, which all use this bitmap.
			strokeDestination = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new ImageShader(strokeDestination);
		}

		@Override
		public PorterDuff.Mode getMode() {
			return PorterDuff.Mode.SRC_OVER;
		}

		/**
		 * current is the last pointer and serves as the quad control point; previous is the one
		 * before it, used only to widen the dirty rectangle.
		 */
		private Path path;
		private PointF previous;
		private PointF current;

		@Override
		public Rect handle(DetectorEvent detectorEvent) {
			// A down starts a fresh path; a move handled before any down would use a null path.
			if (detectorEvent.isDownOrLongDown()) {
				path = new Path();
				path.moveTo(detectorEvent.getX(), detectorEvent.getY());
				previous = current = detectorEvent.getPointer();
			}
			// Each event curves from the previous midpoint, with current as control, to the
			// midpoint of current and the new pointer. Example: current (0,0) and pointer (10,4)
			// add a quad ending at (5,2). On a down, current equals the pointer, so the quad has
			// zero length.
			PointF middle = GeometryUtils.middle(current, detectorEvent.getPointer());
			path.quadTo(current.x, current.y, middle.x, middle.y);

			// The new curve lies inside the box of these three points, widened by the stroke width
			// so the stroke edge is covered.
			Rect rect = new YetAnotherRectBuilder().add(previous).add(current).add(detectorEvent.getPointer()).expand(stroke.getStrokeWidth()).getAsRect();

			previous = current;
			current = detectorEvent.getPointer();
			return rect;
		}

		@Override
		public void draw(Rect accumulated, Region clipper) {
			Canvas canvas = new Canvas(strokeDestination);
			if (clipper != null) {
				canvas.clipPath(clipper.getBoundaryPath());
			}
			// Both clips intersect, so drawing stays inside accumulated and the clipper outline.
			canvas.clipRect(accumulated);
			// Clears the clipped area first because the whole path is drawn again on each call,
			// and with SRC_OVER the earlier stroke would otherwise build up alpha.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			canvas.drawPath(path, stroke);
		}

		@Override
		public void release() {
			strokeDestination.recycle();
		}

		@Override
		public Rect tap(PointF res) {
			Canvas canvas = new Canvas(strokeDestination);
			// Draws straight onto the bitmap without clipping or clearing.
			canvas.drawPoint(res.x, res.y, stroke);
			return new YetAnotherRectBuilder().add(res).expand(stroke.getStrokeWidth()).getAsRect();
		}
	}

	/**
	 * Samples a path by distance along its first contour, with forceClosed false.
	 */
	public final static class SuperPathMeasure {

		private PathMeasure measure;

		public SuperPathMeasure(Path path) {
			this.measure = new PathMeasure(path, false);
		}

		public float getLength() {
			return measure.getLength();
		}

		public PointF getPos(float dist) {
			float[] res = new float[2];
			measure.getPosTan(dist, res, null);
			return new PointF(res[0], res[1]);
		}

		public PointF getTan(float dist) {
			float[] res = new float[2];
			measure.getPosTan(dist, null, res);
			return new PointF(res[0], res[1]);
		}

		/**
		 * Moves coeff times the tangent from the position at length; e.g. position (5,5), tangent
		 * (1,0) and coeff 3 give (8,5).
		 */
		public PointF getTanPos(float length, float coeff) {
			PointF pos = getPos(length);
			PointF tan = getTan(length);
			return new PointF(pos.x + tan.x * coeff, pos.y + tan.y * coeff);
		}

		public Path getSegment(float start, float stop) {
			Path dst = new Path();
			measure.getSegment(start, stop, dst, true);
			return dst;
		}
	}

	/**
	 * Builds the same midpoint-smoothed path as Simple.handle, but has no bitmap and reports no
	 * dirty area.
	 */
	static class PathHandler implements Handler {

		private Path path;
		private PointF previous;
		private PointF current;

		@Override
		public void handle(DetectorEvent detectorEvent) {
			if (detectorEvent.isDownOrLongDown()) {
				path = new Path();
				path.moveTo(detectorEvent.getX(), detectorEvent.getY());
				previous = current = detectorEvent.getPointer();
			}
			PointF middle = GeometryUtils.middle(current, detectorEvent.getPointer());
			path.quadTo(current.x, current.y, middle.x, middle.y);

			previous = current;
			current = detectorEvent.getPointer();
		}
	}

	class Textured implements BrushHandler {

		private BrushHandler handler;
		private Shader shader;
		private PorterDuff.Mode mode;

		public Textured(Shader shader, BrushHandler handler) {
			this.shader = shader;
			this.handler = handler;
		}

		public void setMode(PorterDuff.Mode mode) {
			this.mode = mode;
		}

		@Override
		public Shader prepareOverlay(int width, int height) {
			Shader overlay = handler.prepareOverlay(width, height);
			// Under SRC_IN the texture is kept only where the wrapped overlay has pixels, scaled
			// by their alpha, so it takes the stroke's shape.
			return new ComposeShader(overlay, shader, PorterDuff.Mode.SRC_IN);
		}

		@Override
		public PorterDuff.Mode getMode() {
			// A mode set through setMode wins; null falls back to the wrapped handler's mode.
			return mode == null ? handler.getMode() : mode;
		}

		@Override
		public Rect handle(DetectorEvent detectorEvent) {
			return handler.handle(detectorEvent);
		}

		@Override
		public void draw(Rect accumulated, Region clipper) {
			handler.draw(accumulated, clipper);
		}

		@Override
		public void release() {
			handler.release();
		}

		@Override
		public Rect tap(PointF res) {
			return handler.tap(res);
		}
	}

	/**
	 * Owns the overlay bitmap. Subclasses draw into it through getAuxx and supply handle, draw and
	 * tap.
	 */
	public static abstract class Auxed implements BrushHandler {

		private Bitmap strokeDestination;
		private PorterDuff.Mode mode;

		protected Auxed() {
		}

		@Override
		public final Shader prepareOverlay(int width, int height) {
			strokeDestination = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new ImageShader(strokeDestination);
		}

		@Override
		public final PorterDuff.Mode getMode() {
			return PorterDuff.Mode.SRC_OVER;
		}

		@Override
		public final void release() {
			strokeDestination.recycle();
		}

		public Bitmap getAuxx() {
			return strokeDestination;
		}
	}

	/**
	 * Feeds the gesture's timed touch points to a Brush made from settings, which paints in black
	 * at strokeSize.
	 */
	public static class Pattern extends Auxed {

		private SerializableBrushSettings settings;
		private float strokeSize;
		private LinkedList<TouchPoint> points;

		public Pattern(SerializableBrushSettings settings, float strokeSize) {
			this.settings = settings;
			this.strokeSize = strokeSize;
		}

		private Brush brush;

		@Override
		public Rect handle(DetectorEvent detectorEvent) {
			Rect accumulated;
			if (detectorEvent.isDownOrLongDown()) {
				PointF down = detectorEvent.getPointer();
				// Each stroke gets a new brush and a new point list, with the current
				// System.nanoTime() passed to the factory.
				this.brush = BrushManager.createBrushObject(settings, System.nanoTime());
				this.points = new LinkedList<TouchPoint>();
				brush.startStroke(down.x, down.y);
				points.add(new TouchPoint(new PointF(down.x, down.y), System.currentTimeMillis()));
				accumulated = new YetAnotherRectBuilder().add(down).expand(brush.getRadius(getStrokeSize())).getAsRect();

			} else if (detectorEvent.isMove() || detectorEvent.isUpOrCancel()) {
				// Appends every touch pointer the event carries, then boxes all points so far, so
				// the area covers the whole stroke and not just the new part.
				List<TouchPoint> trunk = detectorEvent.getAllTouchPointers();
				points.addAll(trunk);
				YetAnotherRectBuilder builder = new YetAnotherRectBuilder();
				for (TouchPoint touchPoint : points) {
					builder.add(touchPoint.getCoord());
				}

				builder.expand(brush.getRadius(getStrokeSize()));
				accumulated = builder.getAsRect();

			} else {
				// Other event kinds change nothing and report an empty rectangle.
				accumulated = new Rect();
			}
			return accumulated;
		}

		@Override
		public void draw(Rect accumulated, Region clipper) {
			// Nothing is painted until at least three points exist; the brush always gets the full
			// list.
			if (points.size() > 2) {
				Canvas canvas = new Canvas(getAuxx());
				canvas.clipRect(accumulated);
				if (clipper != null) {
					canvas.clipPath(clipper.getBoundaryPath());
				}
				brush.applyOnline(canvas, points, Color.BLACK, strokeSize);
			}
		}

		@Override
		public Rect tap(PointF res) {
			// A tap makes its own brush, replacing any brush from an earlier stroke.
			brush = BrushManager.createBrushObject(settings, System.nanoTime());
			Canvas canvas = new Canvas(getAuxx());
			brush.drawPoint(canvas, strokeSize, Color.BLACK, res);

			// This box is widened by strokeSize itself, not by the brush radius as in handle.
			return GeometryUtils.toOutRect(new RectF(res.x - getStrokeSize(), res.y - getStrokeSize(), res.x + getStrokeSize(),
					res.y + getStrokeSize()));
		}

		public float getStrokeSize() {
			return strokeSize;
		}
	}

}
