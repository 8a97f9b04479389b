/*
 * Turns a stream of multi-pointer events into a matrix that maps where the fingers were to where
 * they are now. handle starts a gesture only when checkStart accepts the first down point. After
 * that, each event compares the current points, capped at maxFgr, with src (the points recorded
 * when the finger count last changed) and passes the resulting matrix to onMotion. Whenever the
 * count changes, and on release, pushMotion runs before src is replaced, so a subclass can commit
 * the motion so far; onStart and onOver bracket the gesture.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.transform.motion.MotionDetector;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTouchDetector extends MotionDetector {

	private int maxFgr;
	private List<PointF> src = new ArrayList<PointF>();
	private List<PointF> dst = new ArrayList<PointF>();
	private boolean isWorking = false;

	public MultiTouchDetector(int maxFgr) {
		this.maxFgr = maxFgr;
	}

	public abstract boolean checkStart(PointF p);

	public boolean isWorking() {
		return isWorking;
	}

	public abstract void pushMotion();

	protected abstract void onStart();

	protected abstract void onOver();

	public abstract void onMotion(Matrix m, int fgrCount);

	@Override
	public boolean detect(DetectorEvent e) {
		final int action = e.getAction();
		final List<PointF> pp = e.getPointFs();
		return handle(action, pp);
	}

	public boolean handle(int action, List<PointF> pp) {

		// A long down is treated like a down: it starts a gesture only if checkStart accepts
		// the first point.
		if (action == MotionEvent.ACTION_DOWN || action == DetectorEvent.ACTION_LONG_DOWN) {
			isWorking = checkStart(pp.get(0));
			if (!isWorking) {
				return false;
			}
			src.clear();
			dst.clear();
			onStart();
		}
		if (!isWorking) {
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			pushMotion();

			src.clear();
			dst.clear();
			isWorking = false;
			onOver();
			return true;
		}

		// A change in the capped finger count resets the reference: src and dst both become the
		// current points. Right after a down src is empty, so pushMotion runs at once. With maxFgr
		// 4 and five pointers, only the first four are kept.
		if (Math.min(maxFgr, pp.size()) != src.size()) {
			pushMotion();

			dst.clear();
			dst.addAll(pp.subList(0, Math.min(maxFgr, pp.size())));

			src.clear();
			src.addAll(pp.subList(0, Math.min(maxFgr, pp.size())));

		} else { // we can compare
			dst.clear();
			dst.addAll(pp.subList(0, Math.min(maxFgr, pp.size())));
		}

		Matrix m = calculateMotion(src, dst);
		onMotion(m, src.size());

		return true;
	}

	protected Matrix calculateMotion(List<PointF> src, List<PointF> dst) {
		return MatrixUtils.poly2poly(src.toArray(new PointF[src.size()]),
				dst.toArray(new PointF[dst.size()]));
	}

}
