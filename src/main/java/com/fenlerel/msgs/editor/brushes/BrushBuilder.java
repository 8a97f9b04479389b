/*
 * Connects touch events to a brush for one stroke at a time. Down events restart the point list
 * and the brush stroke. Move and up events append points. Each event returns a dirty rectangle.
 * draw hands the list to the brush's online drawing, which can consume points.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.draw.TouchPoint;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.RectBuilder;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

import java.util.LinkedList;

public class BrushBuilder {
	private Brush brush;
	private float strokeSize;
	private int foreColor;
	private LinkedList<TouchPoint> touchPoints;

	public BrushBuilder(SerializableBrushSettings serializableBrushSettings, int foreColor, float strokeSize) {
		this.strokeSize = strokeSize;
		this.foreColor = foreColor;
		touchPoints = new LinkedList<TouchPoint>();
		// Seeded from nanoTime, so random brush effects vary from one builder to the next.
		brush = BrushManager.createBrushObject(serializableBrushSettings, System.nanoTime());
	}

	public float getStrokeSize() {
		return strokeSize;
	}

	public void drawPoint(Canvas canvas, PointF pointF) {
		brush.drawPoint(canvas, getStrokeSize(), foreColor, pointF);
	}

	public Rect buildBrush(DetectorEvent detectorEvent) {
		// A down or long-down event starts a fresh list and a new stroke at the touch point.
		if (detectorEvent.isDownOrLongDown()) {
			touchPoints = new LinkedList<TouchPoint>();
			brush.startStroke(detectorEvent.getX(), detectorEvent.getY());
			touchPoints.add(new TouchPoint(new PointF(detectorEvent.getX(), detectorEvent.getY()), detectorEvent.getTime()));
		}
		if (detectorEvent.isMove() || detectorEvent.isUpOrCancel()) {
			touchPoints.add(new TouchPoint(new PointF(detectorEvent.getX(), detectorEvent.getY()), detectorEvent.getTime()));
		}
		// The rectangle covers every point still in the list, padded by the brush radius. Points
		// the brush already consumed in draw are no longer included.
		RectBuilder rectBuilder = new RectBuilder();
		float radius = brush.getRadius(strokeSize);
		for (TouchPoint touchPoint : touchPoints) {
			rectBuilder.add(touchPoint.getCoord(), radius);
		}
		return rectBuilder.getRect();
	}

	public void draw(Canvas canvas) {
		// The brush needs at least three points to form a curved segment.
		if (touchPoints.size() > 2) {
			brush.applyOnline(canvas, touchPoints, foreColor, strokeSize);
		}
	}

	public Rect getBounds(Region clipper) {
		Path path = brush.getSerializablePath().getPath();
		// The path bounds are padded by half the stroke size and limited by the clipper.
		return GeometryUtils.getBounds(path, clipper, strokeSize / 2);
	}

	public RectF getExactBounds() {
		return brush.getExactBounds();
	}
}
