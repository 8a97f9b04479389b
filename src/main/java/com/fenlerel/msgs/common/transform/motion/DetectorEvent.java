/*
 * Wraps a touch event as a list of pointer positions with a matching list of per-pointer times. It
 * can be built from a MotionEvent, from another DetectorEvent, or from a single point. When a
 * Matrix is given, the copied points go through MatrixUtils.invert with it, and a MotionEvent's
 * historical samples become one-point child events. Accessors without an index read pointer 0, and
 * the action predicates compare the stored action with MotionEvent constants and ACTION_LONG_DOWN.
 */
package com.fenlerel.msgs.common.transform.motion;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.draw.TouchPoint;
import com.fenlerel.msgs.common.geometry.MatrixUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetectorEvent {
	/**
	 * Stays null unless the event was built from a MotionEvent that has historical samples; the
	 * copy constructors do not carry it over.
	 */
	private ArrayList<DetectorEvent> history;
	/**
	 * Negative, so it cannot collide with MotionEvent's action codes, which are non-negative.
	 */
	public static final int ACTION_LONG_DOWN = -1;
	private int action;

	/**
	 * Keeps only the first max pointers, but times keeps every entry. For example, 3 pointers with
	 * max 2 leaves getPointerCount() at 2 while getTime(2) still returns a value.
	 */
	public DetectorEvent(DetectorEvent copy, int max) {
		this(copy);
		if (pointFs.size() > max)
			pointFs = pointFs.subList(0, max);
	}

	/**
	 * Builds a one-pointer event with time 0 in fixed-size lists. History entries are made this
	 * way, so their times are always 0.
	 */
	public DetectorEvent(int action, PointF pointF) {
		this.action = action;
		pointFs = Arrays.asList(pointF);
		times = Arrays.asList(0L);
	}

	public DetectorEvent(MotionEvent event) {
		this(null, event);
	}

	/**
	 * Copies the points and per-pointer times with no matrix applied; history is not copied.
	 */
	public DetectorEvent(DetectorEvent event) {
		this(null, event);
	}

	public DetectorEvent(Matrix invested, DetectorEvent event) {
		this.action = event.getAction();

		pointFs = new ArrayList<PointF>();
		times = new ArrayList<Long>();

		for (int i = 0; i < event.getPointerCount(); i++) {
			pointFs.add(new PointF(event.getX(i), event.getY(i)));
			// Each pointer keeps its own time from the source event.
			times.add(event.getTime(i));
		}

		if (invested != null) {
			PointF[] transformed = MatrixUtils.invert(pointFs
					.toArray(new PointF[pointFs.size()]), invested);
			pointFs.clear();
			pointFs.addAll(Arrays.asList(transformed));
		}
	}

	public DetectorEvent(Matrix invested, MotionEvent event) {
		this.action = event.getAction();

		pointFs = new ArrayList<PointF>();
		times = new ArrayList<Long>();

		for (int i = 0; i < event.getPointerCount(); i++) {
			pointFs.add(new PointF(event.getX(i), event.getY(i)));
			// Every pointer gets the same time, the MotionEvent's event time.
			times.add(event.getEventTime());
		}
		if (invested != null) {
			PointF[] transformed = MatrixUtils.invert(pointFs
					.toArray(new PointF[pointFs.size()]), invested);
			pointFs.clear();
			pointFs.addAll(Arrays.asList(transformed));
		}
		// Historical samples keep only the first pointer and are mapped through invested,
		// like the current points; history stays null when there are none.
		if (event.getHistorySize() != 0) {
			history = new ArrayList<DetectorEvent>();
			for (int i = 0; i < event.getHistorySize(); i++) {
				PointF historical = new PointF(event.getHistoricalX(i),
						event.getHistoricalY(i));
				if (invested != null)
					historical = MatrixUtils.invert(new PointF[] { historical },
							invested)[0];
				history.add(new DetectorEvent(action, historical));
			}
		}
	}

	public ArrayList<DetectorEvent> getHistory() {
		return history;
	}

	/**
	 * Puts this event's first pointer first, then each historical sample in order; the history
	 * points carry time 0.
	 */
	public List<TouchPoint> getAllTouchPointers() {
		List<TouchPoint> points = new ArrayList<TouchPoint>();
		points.add(new TouchPoint(getPointer(), getTime()));
		ArrayList<DetectorEvent> history = getHistory();
		if (history != null)
			for (DetectorEvent event : history)
				points.add(new TouchPoint(event.getPointer(), event.getTime()));
		return points;
	}

	private List<PointF> pointFs;

	private List<Long> times;

	public List<PointF> getPointFs() {
		return pointFs;
	}

	public int getType() {
		return getAction();
	}

	/**
	 * See {@link android.view.MotionEvent MotionEvent.getAction}.
	 */
	public int getAction() {
		return action;
	}

	/**
	 * See {@link android.view.MotionEvent MotionEvent.getX}.
	 */
	public float getX() {
		return getX(0);
	}

	/**
	 * See {@link android.view.MotionEvent MotionEvent.getY}.
	 */
	public float getY() {
		return getY(0);
	}

	public long getTime() {
		return getTime(0);
	}

	/**
	 * See {@link android.view.MotionEvent MotionEvent.getPointerCount}.
	 */
	public int getPointerCount() {
		return pointFs.size();
	}

	/**
	 * See {@link android.view.MotionEvent MotionEvent.getX(int)}.
	 * 
	 * @param index
	 *            of the pointer.
	 */
	public float getX(int index) {
		return pointFs.get(index).x;
	}

	/**
	 * See {@link android.view.MotionEvent MotionEvent.getY(int)}.
	 * 
	 * @param index
	 *            of the pointer.
	 */
	public float getY(int index) {
		return pointFs.get(index).y;
	}

	/**
	 * @param index
	 *            of the pointer.
	 */
	public long getTime(int index) {
		// The index matches pointFs for untruncated events; after truncation, times may hold more
		// entries than pointFs.
		return times.get(index);
	}

	public PointF getPointer() {
		return getPointer(0);
	}

	public PointF getPointer(int i) {
		return pointFs.get(i);
	}

	public boolean isDownOrLongDown() {
		return isDown() || isLongDown();
	}

	/**
	 * Compares the raw stored action without masking, so an action carrying pointer-index bits
	 * does not match.
	 */
	public boolean isDown() {
		return action == MotionEvent.ACTION_DOWN;
	}

	public boolean isLongDown() {
		return action == ACTION_LONG_DOWN;
	}

	public boolean isMove() {
		return action == MotionEvent.ACTION_MOVE;
	}

	public boolean isUpOrCancel() {
		return action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL;
	}
}
