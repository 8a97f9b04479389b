/*
 * Drags a corner of the mover: onDown asks the environment which corner is under the touch, and
 * moves and the release pass that index with the offset from the down point to moveCorner.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.PointF;

import com.fenlerel.msgs.utils.MsgsLogger;

public class TransformDetectorCorners extends TransformDetectorActorSimple {
	public static final MsgsLogger logger = MsgsLogger.get(TransformDetectorCorners.class);
	/**
	 * -1 means no corner was hit, and move and up then return false.
	 */
	private int working = -1;
	private PointF starter;

	protected TransformDetectorCorners(TransformDetector detector) {
		super(detector);
	}

	@Override
	protected boolean onDown(float x, float y,boolean longTaped) {
		working = getDetector().getEnvironment().isCorner(x, y);
		starter = new PointF(x, y);
		return working != -1;
	}

	@Override
	protected boolean onMove(float x, float y) {
		if (working == -1) {
			return false;
		}
		// The offset is cumulative, e.g. down at (10,10) with moves to (15,12) then (20,12) sends
		// (5,2) then (10,2).
		PointF motion = new PointF(x - starter.x, y - starter.y);

		getDetector().getEnvironment().moveCorner(working, motion);
		return true;
	}

	@Override
	protected boolean onUp(float x, float y) {
		if (working == -1) {
			return false;
		}
		PointF motion = new PointF(x - starter.x, y - starter.y);

		getDetector().getEnvironment().moveCorner(working, motion);
		working = -1;
		return true;
	}
}
