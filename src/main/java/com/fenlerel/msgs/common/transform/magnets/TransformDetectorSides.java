/*
 * Drags a side of the mover the way the corner actor does, using isSide to find the side under the
 * down point and moveSide with the offset from that point.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.PointF;

public class TransformDetectorSides extends TransformDetectorActorSimple {
	private PointF starter;
	/**
	 * Side index from isSide; -1 means none was hit, and move and up then return false.
	 */
	private int working = -1;

	protected TransformDetectorSides(TransformDetector detector) {
		super(detector);
	}

	@Override
	protected boolean onDown(float x, float y,boolean longTaped) {

		working = getDetector().getEnvironment().isSide(x, y);
		starter = new PointF(x, y);
		return working != -1;
	}

	@Override
	protected boolean onMove(float x, float y) {
		if (working == -1) {
			return false;
		}
		PointF motion = new PointF(x - starter.x, y - starter.y);

		getDetector().getEnvironment().moveSide(working, motion);
		return true;
	}

	@Override
	protected boolean onUp(float x, float y) {
		if (working == -1) {
			return false;
		}
		PointF motion = new PointF(x - starter.x, y - starter.y);

		getDetector().getEnvironment().moveSide(working, motion);
		working = -1;
		return true;
	}
}
