/*
 * Adapts the list-of-points handle call into separate down, move and up callbacks for actors that
 * follow a single pointer.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

import java.util.List;

/**
 * Splits events by action, using only the first pointer.
 */
public abstract class TransformDetectorActorSimple extends TransformDetectorActor {
	protected abstract boolean onDown(float x, float y,boolean longTaped);

	protected abstract boolean onMove(float x, float y);

	protected abstract boolean onUp(float x, float y);

	protected boolean onElse() {
		return false;
	}

	protected TransformDetectorActorSimple() {
	}

	protected TransformDetectorActorSimple(TransformDetector detector) {
		super(detector);
	}

	@Override
	public boolean handle(int type, List<PointF> pp) {
		// pp must hold at least one point; any further pointers are ignored.
		PointF p = pp.get(0);
		boolean result = false;
		switch (type) {
		case MotionEvent.ACTION_DOWN:
			result = onDown(p.x, p.y,false);
			break;
		case MotionEvent.ACTION_MOVE:
			result = onMove(p.x, p.y);
			break;
		case MotionEvent.ACTION_UP:
			result = onUp(p.x, p.y);
			break;
		// A long down reuses onDown with longTaped set; any other action, such as cancel, goes to
		// onElse, which returns false by default.
		case DetectorEvent.ACTION_LONG_DOWN:
			result = onDown(p.x, p.y,true);
			break;
		default:
			result = onElse();
		}
		return result;
	}

}
