/*
 * Contract shared by all brush kinds. Live drawing uses startStroke followed by applyOnline.
 * One-shot rendering uses applyOffline, from touch points or from a stored path with width
 * entries. Previews, bounds and the recorded path are also exposed.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.draw.TouchPoint;
import com.fenlerel.msgs.common.serialize.SerializablePath;

import java.util.LinkedList;

public interface Brush {

	public void preview(Canvas canvas, Rect rect, float strokeSize, int color);

	public void setRandomSeed(long rs);

	/**
	 * Begins a new path at the given point; required before applyOnline.
	 */
	public void startStroke(float x, float y);

	void applyOffline(Canvas canvas, LinkedList<TouchPoint> points, int color, float strokeSize);

	/**
	 * May consume points from the list, as AdvancedBrush does.
	 */
	void applyOnline(Canvas canvas, LinkedList<TouchPoint> points, int color, float strokeSize);

	/**
	 * Redraws a recorded path with its stored width entries.
	 */
	public void applyOffline(Canvas canvas, Path path, LinkedList<WidthEntry> wSlices, int color, float strokeSize);

	public boolean isPathEmpty();

	float getRadius(float strokeSize);

	public SerializablePath getSerializablePath();

	public LinkedList<WidthEntry> getWidthEntries();
	
	public RectF getExactBounds();

	public void drawPoint(Canvas canvas, float strokeSize, int color, PointF point);
}
