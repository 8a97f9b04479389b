package com.fenlerel.msgs.common.motion;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.geometry.MatrixUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * unified way of dealing with both events transformed and non transformed.
 * 
 */

public class DetectorEvent {
	private ArrayList<PointF> pointFs;
	private int eventAction;

	/**
	 * create a event with no transform.
	 * 
	 * @param e
	 */
	public DetectorEvent(MotionEvent e) {
		this(null, e);
	}

	/**
	 * create a event with no transform.
	 * 
	 * @param e
	 */
	public DetectorEvent(DetectorEvent e) {
		this(null, e);
	}

	/**
	 * create a event with a transform.
	 * 
	 * @param m
	 * @param e
	 */
	public DetectorEvent(Matrix m, DetectorEvent e) {
		// The action is copied unmasked, so pointer down/up events keep their pointer index bits
		// and only the plain action constants compare equal.
		eventAction = e.getAction();
		pointFs = new ArrayList<PointF>();
		for (int i = 0; i < e.getPointerCount(); i++)
			pointFs.add(new PointF(e.getX(i), e.getY(i)));
		// Points are mapped through the inverse of m, taking them from the transformed space back
		// into the untransformed one; a null m leaves the raw coordinates.
		if (m != null) {
			PointF[] points = MatrixUtils.invert(
					pointFs.toArray(new PointF[pointFs.size()]), m);
			pointFs.clear();
			pointFs.addAll(Arrays.asList(points));
		}
	}

	/**
	 * create a event with a transform.
	 * 
	 * @param m
	 * @param event
	 */
	public DetectorEvent(Matrix m, MotionEvent event) {
		eventAction = event.getAction();
		pointFs = new ArrayList<PointF>();
		for (int i = 0; i < event.getPointerCount(); i++)
			pointFs.add(new PointF(event.getX(i), event.getY(i)));
		if (m != null) {
			PointF[] points = MatrixUtils.invert(
					pointFs.toArray(new PointF[pointFs.size()]), m);
			pointFs.clear();
			pointFs.addAll(Arrays.asList(points));
		}
	}

	/**
	 * return points
	 * 
	 * @return
	 */

	public List<PointF> getPointFs() {
		// The live list is returned, so callers that change it change this event.
		return pointFs;
	}

	/**
	 * return action
	 * 
	 * @return
	 */
	public int getType() {
		return getAction();
	}

	/**
	 * return event type
	 * 
	 * @return
	 */
	public int getAction() {
		return eventAction;
	}

	/**
	 * Reads pointer 0, so an event with no pointers throws here.
	 */
	public float getX() {
		return getX(0);
	}

	public float getY() {
		return getY(0);
	}

	/**
	 * return pointer count.
	 * 
	 * @return event pointer count.
	 */
	public int getPointerCount() {
		return pointFs.size();
	}

	public float getX(int index) {
		return pointFs.get(index).x;
	}

	public float getY(int index) {
		return pointFs.get(index).y;
	}

	/**
	 * return a pointer with requested index
	 * 
	 * @param index
	 * @return the pointer at the index
	 */

	public PointF getPointer(int index) {
		return pointFs.get(index);
	}

}
