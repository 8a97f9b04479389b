/*
 * Paints a region's outline path with a serializable paint, and reports bounds that account for
 * the stroke width and an optional clip.
 */
package com.fenlerel.msgs.common.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;

public class CanvasDrawablePath extends CanvasDrawable {

	private SerializableRegion region;
	private SerializablePaint paint;

	public CanvasDrawablePath(SerializableRegion region, SerializablePaint paint) {
		this.region = region;
		this.paint = paint;
	}

	public SerializableRegion getRegion() {
		return region;
	}

	public SerializablePaint getPaint() {
		return paint;
	}

	@Override
	public Rect computeBounds(SerializableRegion clip) {
		Path clippedBounds = region.getBounds();

		Path clipPath = clip == null ? null : clip.getBounds();
		if (clipPath != null) {
			clippedBounds = GeometryUtils.intersect(clippedBounds, clipPath);
		}

		// Only a pure STROKE style widens the box; FILL and any other style use 0.
		float strokeWidth = getStroke() == null ? 0 : getStroke().getStrokeWidth();
		RectF bounds = GeometryUtils.getBounds(clippedBounds);
		bounds = GeometryUtils.expand(bounds, strokeWidth);
		if (clipPath != null) {
			// Clipped again because widening by the stroke can push the box past the clip.
			bounds.intersect(GeometryUtils.getBounds(clipPath));
		}

		return GeometryUtils.toOutRect(bounds);
	}

	@Override
	public void draw(Canvas canvas, Path clipPath) {
		if (clipPath != null) {
			// save and restore are paired only when a clip is applied, leaving the canvas state
			// unchanged for the caller.
			canvas.save();
			canvas.clipPath(clipPath);
		}
		// A null region, as in a preview with no path, draws nothing.
		if (paint != null && region != null) {
			canvas.drawPath(region.getBounds(), paint.getPaint());
		}

		if (clipPath != null) {
			canvas.restore();
		}
	}

	@Override
	public void destroy() {

	}

	public SerializablePaint getFill() {
		return paint.getStyle() == Paint.Style.FILL ? paint : null;
	}

	public SerializablePaint getStroke() {
		return paint.getStyle() == Paint.Style.STROKE ? paint : null;
	}

}
