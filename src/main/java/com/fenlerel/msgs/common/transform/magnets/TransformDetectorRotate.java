/*
 * Rotates the mover when a touch starts near its rotation handle, found through
 * TransformableAnchors built from the current zoom and mover. Each move and the release call
 * rotateBy with the down point and the current point.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.PointF;

import com.fenlerel.msgs.common.transform.TransformableAnchors;
import com.fenlerel.msgs.utils.MsgsLogger;

public class TransformDetectorRotate extends TransformDetectorActorSimple {
	public static final MsgsLogger logger = MsgsLogger.get(TransformDetectorRotate.class);
	private PointF starter;
	private boolean isWorking;

	protected TransformDetectorRotate(TransformDetector detector) {
		super(detector);
	}

	@Override
	protected boolean onDown(float x, float y,boolean longTaped) {
		TransformableAnchors ancs = new TransformableAnchors(getDetector().getEnvironment().getZoom(), getDetector()
				.getEnvironment().getMover(), TransformableAnchors.solidCircle);
		isWorking = ancs.isCloseToRotator(new PointF(x, y));

		starter = new PointF(x, y);
		return isWorking;
	}

	@Override
	protected boolean onMove(float x, float y) {
		if (isWorking) {
			getDetector().getEnvironment().rotateBy(starter, new PointF(x, y));
			return true;
		}
		return false;
	}

	@Override
	protected boolean onUp(float x, float y) {
		if (isWorking) {
			getDetector().getEnvironment().rotateBy(starter, new PointF(x, y));
			isWorking = false;
		}
		// Returns false even after rotating, so detect goes on to offer the up event to the later
		// actors.
		return false;
	}

}
