/*
 * Base touch detector whose hooks do nothing and whose detect reports events unhandled; static
 * helpers build a Matrix carrying one point set onto another via Matrix.setPolyToPoly.
 */
package com.fenlerel.msgs.common.motion;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

public abstract class MotionDetector {
	/**
	 * pass the event to the detector.
	 * 
	 * @param e
	 *            the motion event
	 * @return true if the event is handled
	 */
	public boolean detect(DetectorEvent e) {
		return false;
	}

	public void feedback(Canvas canvas) {

	}

	public void start() {

	}

	public void finish() {

	}

	public static Matrix polyToPoly(float[] src, float[] dst) {
		Matrix motion = new Matrix();
		motion.setPolyToPoly(src, 0, dst, 0, src.length / 2);
		return motion;
	}

	/**
	 * Pairs stored point i with event pointer i, so the event needs at least as many pointers as
	 * the list.
	 */
	public static Matrix motion(List<PointF> pointFs, DetectorEvent e) {
		float[] src = new float[pointFs.size() * 2];
		float[] dst = new float[pointFs.size() * 2];
		for (int i = 0; i < pointFs.size(); i++) {
			src[i * 2] = pointFs.get(i).x;
			src[i * 2 + 1] = pointFs.get(i).y;
			dst[i * 2] = e.getX(i);
			dst[i * 2 + 1] = e.getY(i);
		}
		return polyToPoly(src, dst);
	}

}
