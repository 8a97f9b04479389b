/*
 * Base class for stroke brushes. Touch points become a smoothed quadratic path plus a list of
 * WidthEntry markers that give a width and opacity at a cumulative path length. With dynamics
 * enabled, these come from drawing velocity. applyOnline grows the path while the finger moves,
 * consuming points, and passes the offset back into subclass draw. The applyOffline variants
 * render a whole point list or a stored path in one pass. startStroke must run before applyOnline,
 * since it creates the path and entry list.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.fenlerel.msgs.common.draw.TouchPoint;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePath;

import java.util.LinkedList;
import java.util.Random;

public abstract class AdvancedBrush implements Brush {
	/**
	 * Velocity bounds given to the converter that maps speed to a width factor.
	 */
	protected final float MAX_VELOCITY = 3;
	protected final float MIN_VELOCITY = 0.3f;
	protected SerializableBrushSettings serializableBrushSettings;
	protected SerializablePath serializablePath;
	protected LinkedList<WidthEntry> widthEntries;
	/**
	 * Offset returned by the last draw call and passed to the next, so live drawing resumes where
	 * it stopped.
	 */
	protected float progress;
	/**
	 * Reset at each stroke start; the stored-path applyOffline saves and restores it around its
	 * own draw.
	 */
	protected int widthEntryProgress;
	protected Random random;
	protected Paint paint;
	protected VelocityToWidthConverter vToW;

	public AdvancedBrush(SerializableBrushSettings serializableBrushSettings) {
		this.serializableBrushSettings = serializableBrushSettings;
		vToW = new VelocityToWidthConverter(MAX_VELOCITY, MIN_VELOCITY);
		paint = buildPaint();
		random = new Random();
	}

	public SerializableBrushSettings getSerializableBrushSettings() {
		return serializableBrushSettings;
	}

	public void setSerializableBrushSettings(SerializableBrushSettings serializableBrushSettings) {
		this.serializableBrushSettings = serializableBrushSettings;
	}

	@Override
	public void setRandomSeed(long val) {
		random = new Random(val);
	}

	@Override
	public SerializablePath getSerializablePath() {
		return serializablePath;
	}

	@Override
	public LinkedList<WidthEntry> getWidthEntries() {
		return widthEntries;
	}

	@Override
	public void startStroke(float x, float y) {
		serializablePath = new SerializablePath();
		serializablePath.moveTo(x, y);
		progress = 0;
		widthEntryProgress = 0;
		widthEntries = new LinkedList<WidthEntry>();
		// Seeds the stroke with a thin, faint entry at length 0, so the start of the line tapers
		// in.
		widthEntries.add(new WidthEntry(0.1f, 0.0f, 0.1f));
	}

	/**
	 * Reused on every applyOnline call to measure the growing path.
	 */
	PathMeasure mes = new PathMeasure();

	@Override
	public void applyOnline(Canvas canvas, LinkedList<TouchPoint> pts, int color, float size) {
		// SRC_ATOP tints only the pixels the paint already draws, so the brush shape keeps its
		// alpha while taking the given color.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		// Each pass curves to the midpoint of points 1 and 2, using point 1 as control, then drops
		// point 0. The list ends with two points left for the next call. Example: p2=(0,0),
		// p3=(10,0) gives control (0,0) and end (5,0).
		while (pts.size() > 2) {
			PointF p2 = pts.get(1).getCoord();
			PointF p3 = pts.get(2).getCoord();
			PointF P23 = new PointF((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);
			serializablePath.quadTo(p2.x, p2.y, P23.x, P23.y);
			mes.setPath(serializablePath.getPath(), false);
			// Total path length so far, which becomes the offset of the new width entry.
			float len = mes.getLength();

			// if dynamics, calculate its properties
			if (serializableBrushSettings.getDynamics()) {
				// calculate width coefficient based on velocity
				float v2 = (float) Math.sqrt((p3.x - p2.x) * (p3.x - p2.x) + (p3.y - p2.y) * (p3.y - p2.y))
						/ (pts.get(2).getTime() - pts.get(1).getTime());
				float f;
				if (serializableBrushSettings.getInvertedDynamics()) {
					f = 1 - vToW.vToW(v2);
				} else {
					f = vToW.vToW(v2);
				}
				// Linear map of f onto [min, 1]: with min 0.4 and f 0.5, w2 = 0.5*0.6 + 0.4 = 0.7.
				float w2 = f * (1 - serializableBrushSettings.getDynamicSizeMin()) + serializableBrushSettings.getDynamicSizeMin();
				// calculate opacity coefficient based on velocity
				float o2 = f * (1 - serializableBrushSettings.getDynamicOpacityMin())
						+ serializableBrushSettings.getDynamicOpacityMin();
				// assign to current width and opacity entry
				w2 = widthEntries.getLast().width / 2 + w2 / 2;
				o2 = widthEntries.getLast().opacity / 2 + o2 / 2;
				widthEntries.add(new WidthEntry(w2, len, o2));
			}
			// remove first coordinate from TouchPoints
			pts.removeFirst();
		}
		progress = draw(canvas, size, serializablePath.getPath(), widthEntries, progress);
	}

	@Override
	public void applyOffline(Canvas canvas, LinkedList<TouchPoint> pts, int color, float size) {
		// No points means nothing is drawn and the current path is left as it was.
		if (pts.isEmpty()) {
			return;
		}
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		widthEntries = new LinkedList<WidthEntry>();
		// Offline rendering starts at full width and opacity, unlike the thin start of a live
		// stroke.
		widthEntries.add(new WidthEntry(1f, 0f, 1f));
		// A single tap still needs a path segment to draw, so a 0.01-wide line stands in for the
		// dot.
		if (pts.size() == 1) {
			// end of stroke, path corresponds to a dot
			serializablePath = new SerializablePath();
			serializablePath.moveTo(pts.getFirst().getCoord());
			// this is a hack, it works for butt and round brush (or for
			// patterns asymetric in X)
			serializablePath.lineTo(0.01f + pts.getFirst().getCoord().x, pts.getFirst().getCoord().y);
			// The huge offset keeps this entry past any real path length, so full width holds
			// along the whole dot.
			widthEntries.add(new WidthEntry(1, Long.MAX_VALUE / 2, 1));
			draw(canvas, size, serializablePath.getPath(), widthEntries, 0f);
		} else {
			serializablePath = new SerializablePath();
			serializablePath.moveTo(pts.getFirst().getCoord());
			progress = 0;
			widthEntryProgress = 0;
			// A local measure, separate from the field used by live drawing.
			PathMeasure mes = new PathMeasure();
			while (pts.size() > 2) {
				PointF p2 = pts.get(1).getCoord();
				PointF p3 = pts.get(2).getCoord();
				PointF P23 = new PointF((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);
				serializablePath.quadTo(p2.x, p2.y, P23.x, P23.y);
				mes.setPath(serializablePath.getPath(), false);
				float len = mes.getLength();

				// if dynamics, calculate its properties
				if (serializableBrushSettings.getDynamics()) {
					// calculate width coefficient based on velocity
					float v2 = (float) Math.sqrt((p3.x - p2.x) * (p3.x - p2.x) + (p3.y - p2.y) * (p3.y - p2.y))
							/ (pts.get(2).getTime() - pts.get(1).getTime());
					float f;
					if (serializableBrushSettings.getInvertedDynamics()) {
						f = 1 - vToW.vToW(v2);
					} else {
						f = vToW.vToW(v2);
					}
					float w2 = f * (1 - serializableBrushSettings.getDynamicSizeMin()) + serializableBrushSettings.getDynamicSizeMin();
					// calculate opacity coefficient based on velocity
					float o2 = f * (1 - serializableBrushSettings.getDynamicOpacityMin())
							+ serializableBrushSettings.getDynamicOpacityMin();
					// Unlike applyOnline, offline entries are not averaged with the previous one.
					widthEntries.add(new WidthEntry(w2, len, o2));
				}
				// remove first coordinate from TouchPoints
				pts.removeFirst();
			}
			// The loop stops with exactly two points left; the last segment is a straight line
			// between them.
			PointF p2 = pts.get(0).getCoord();
			PointF p3 = pts.get(1).getCoord();
			serializablePath.lineTo(p3);
			mes.setPath(serializablePath.getPath(), false);
			float v = (float) Math.sqrt((p3.x - p2.x) * (p3.x - p2.x) + (p3.y - p2.y) * (p3.y - p2.y))
					/ (pts.get(1).getTime() - pts.get(0).getTime());
			float f;
			if (serializableBrushSettings.getInvertedDynamics()) {
				f = 1 - vToW.vToW(v);
			} else {
				f = vToW.vToW(v);
			}
			float w = f * (1 - serializableBrushSettings.getDynamicSizeMin()) + serializableBrushSettings.getDynamicSizeMin();
			float o = f * (1 - serializableBrushSettings.getDynamicOpacityMin())
					+ serializableBrushSettings.getDynamicOpacityMin();
			// The closing entry is computed from velocity even when dynamics is off.
			widthEntries.add(new WidthEntry(w, mes.getLength(), o));
			draw(canvas, size, serializablePath.getPath(), widthEntries, 0f);
		}
	}

	@Override
	public void applyOffline(Canvas canvas, Path path, LinkedList<WidthEntry> widthEntries, int color, float size) {
		// Stroke state is saved and restored so replaying a stored path leaves an in-progress
		// stroke untouched.
		int savedWEP = widthEntryProgress;
		widthEntryProgress = 0;
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		draw(canvas, size, path, widthEntries, 0f);
		widthEntryProgress = savedWEP;
	}

	@Override
	public float getRadius(float size) {
		// Scatter and size jitter enlarge the reach, truncated to an int. Scatter 0.5, jitter 1
		// and size 10 give 1.5*2*10 = 30.
		return (int) ((serializableBrushSettings.getScatter() + 1) * ((serializableBrushSettings.getSizeJitter() + 1) * size));
	}

	@Override
	public boolean isPathEmpty() {
		return serializablePath == null || serializablePath.isEmpty();
	}

	@Override
	public void preview(Canvas canvas, Rect rect, float size, int color) {
		LinkedList<TouchPoint> pts = new LinkedList<TouchPoint>();
		// The fixed seed makes random brush effects look the same in every preview.
		random = new Random(1234);

		// Four zigzag points across the rect, with time gaps of 1000, 500 and 1. The speed rises
		// along the stroke, so dynamics shows visibly.
		pts.add(new TouchPoint(new PointF(rect.left + size, rect.bottom - size), 0L));
		pts.add(new TouchPoint(new PointF(rect.left + rect.width() / 3, rect.top + size), 1000L));
		pts.add(new TouchPoint(new PointF(rect.left + rect.width() * 2 / 3, rect.bottom - size), 1500L));
		pts.add(new TouchPoint(new PointF(rect.right - size, rect.top + size), 1501L));
		applyOffline(canvas, pts, color, size);
	}

	/**
	 * Returns the offset at which a later draw call should continue.
	 */
	protected abstract float draw(Canvas canvas, float size, Path path, LinkedList<WidthEntry> widthes, float offset);

	protected abstract Paint buildPaint();
}
