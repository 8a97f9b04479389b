/*
 * Routes each event's first pointer to onDown, onMove or onUp, and second- or third-pointer-down
 * actions to onMultiFingers; detect is final, so subclasses supply only these hooks.
 */
package com.fenlerel.msgs.common.motion;

import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class SimpleDetector extends MotionDetector {

	@Override
	public final boolean detect(DetectorEvent e) {
		boolean b = false;
		switch (e.getType()) {
		case MotionEvent.ACTION_DOWN:
			b = onDown(e.getPointer(0));
			break;
		case MotionEvent.ACTION_UP:
			b = onUp(e.getPointer(0));
			break;
		case MotionEvent.ACTION_MOVE:
			b = onMove(e.getPointer(0));
			break;
		// Any other action, such as ACTION_CANCEL, leaves b false.
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_3_DOWN:
			b = onMultiFingers();
			break;
		}
		return b;
	}

	protected boolean onMultiFingers() {
		return false;
	}

	protected abstract boolean onMove(PointF pointF);

	protected abstract boolean onDown(PointF pointF);

	protected abstract boolean onUp(PointF pointF);

}
