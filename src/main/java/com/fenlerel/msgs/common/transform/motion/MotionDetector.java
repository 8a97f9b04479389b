/*
 * Base class for touch detectors: subclasses override detect, start and finish, which do nothing
 * here, and detect returns false. The static helpers build a Matrix that maps source points onto
 * an event's pointers.
 */
package com.fenlerel.msgs.common.transform.motion;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

/**
 * Basic class for 2D motion detection. MotionDetector is called on touch
 * events.
 */
public abstract class MotionDetector {
	public static Matrix polyToPoly(float[] src, float[] dst) {
		Matrix result = new Matrix();
		// setPolyToPoly takes src.length / 2 points. For example, 4 floats give 2 points, which
		// fit a translation, rotation and uniform scale.
		result.setPolyToPoly(src, 0, dst, 0, src.length / 2);
		return result;
	}

	/**
	 * Reads src.size() pointers from event, so the event needs at least that many.
	 */
	public static Matrix motion(List<PointF> src, DetectorEvent event) {
		float[] one = new float[src.size() * 2];
		float[] two = new float[src.size() * 2];
		for (int i = 0; i < src.size(); i++) {
			one[i * 2] = src.get(i).x;
			one[i * 2 + 1] = src.get(i).y;
			two[i * 2] = event.getX(i);
			two[i * 2 + 1] = event.getY(i);
		}
		return polyToPoly(one, two);
	}

	public void start() {
	}

	public void finish() {
	}

	public boolean detect(DetectorEvent event) {
		return false;
	}
}
