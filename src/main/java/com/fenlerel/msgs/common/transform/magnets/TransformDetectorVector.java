/*
 * Records a one-finger stroke both as a straight vector from its down point to its release point
 * and as a smoothed freehand path. On release it reports the vector through the detector's
 * handleNewVector and stops working. It is offered events even when the environment has no mover.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public class TransformDetectorVector extends TransformDetectorActorSimple {
	private UtilCurveBuilder builder = new UtilCurveBuilder();
	private PointF a;
	private PointF b;
	private boolean isWorking = false;
	private boolean handleLongDown = true;

	public void setHandleLongDown(boolean handleLongDown) {
		this.handleLongDown = handleLongDown;
	}

	public PointF getA() {
		return a;
	}

	public PointF getB() {
		return b;
	}

	public boolean isWorking() {
		return isWorking;
	}

	@Override
	protected boolean onDown(float x, float y, boolean longTaped) {
		// With long-downs disabled, a long press is refused, so the event passes to the next
		// actor.
		if (longTaped && !handleLongDown) {
			return false;
		}
		// a and b start as the same point; moves replace b with new objects, so a stays fixed.
		a = b = new PointF(x, y);
		builder.handle(MotionEvent.ACTION_DOWN, x, y);
		isWorking = true;
		return true;
	}

	@Override
	protected boolean onMove(float x, float y) {
		if (!isWorking) {
			return false;
		}
		b = new PointF(x, y);
		builder.handle(MotionEvent.ACTION_MOVE, x, y);
		return true;
	}

	@Override
	protected boolean onUp(float x, float y) {
		if (isWorking) {
			b = new PointF(x, y);
			builder.handle(MotionEvent.ACTION_UP, x, y);
			getDetector().handleNewVector(a, b);
			isWorking = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean canWorkWithNoTransformer() {
		return true;
	}

	public SerializablePath getFreeHandPath() {
		return builder.getPath();
	}

	private class UtilCurveBuilder {
		private SerializablePath result = new SerializablePath();
		private PointF last;

		public SerializablePath handle(DetectorEvent e) {
			final int action = e.getAction();
			final float x = e.getX();
			final float y = e.getY();
			return handle(action, x, y);
		}

		public SerializablePath handle(int action, float x, float y) {
			if (action == MotionEvent.ACTION_DOWN) {
				result = new SerializablePath();
				last = new PointF(x, y);
				result.moveTo(last.x, last.y);
			} else if ((last == null) || (result == null)) {
				return new SerializablePath();
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Each move adds a quadratic curve controlled by the previous point and ending
				// halfway to the new one; e.g. last (0,0) and a move to (10,4) add
				// quadTo(0,0,5,2). Up adds nothing.
				result.quadTo(last.x, last.y, (last.x + x) / 2, (last.y + y) / 2);
				last = new PointF(x, y);
			}

			return result;
		}

		public SerializablePath getPath() {
			return result;
		}
	}
}
