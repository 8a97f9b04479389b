/*
 * Moves the mover with one or more fingers by running a multi-touch detector capped at four
 * pointers. Its matrices go to the environment's moveBy, and each committed motion resets the
 * position through resetPos. handle notifies the detector when a gesture begins.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

public class TransformDetectorTranslate extends TransformDetectorActor {
	private Inner inner;
	private boolean checkInside;

	protected TransformDetectorTranslate(TransformDetector detector, boolean checkInside) {
		super(detector);
		this.checkInside = checkInside;
		inner = new Inner();
	}

	@Override
	public boolean handle(int type, List<PointF> pp) {
		// Unless the settings are free, only the first two pointers are used.
		final List<PointF> trimmed = getDetector().getEnvironment().getSettings() != TransformationType.free ? pp
				.subList(0, Math.min(2, pp.size())) : pp;
		boolean wasWorking = inner.isWorking();
		boolean result = inner.handle(type, trimmed);
		if (!wasWorking && inner.isWorking()) {
			getDetector().notifyTranslate();
		}
		return result;
	}

	private class Inner extends MultiTouchDetector {
		public Inner() {
			super(4);
		}

		@Override
		protected Matrix calculateMotion(List<PointF> src, List<PointF> dst) {
			return super.calculateMotion(src, dst);
		};

		@Override
		public boolean checkStart(PointF p) {
			// With checkInside set, a gesture starts only on a point inside the mover.
			return !checkInside || getDetector().getEnvironment().isInside(p.x, p.y);
		}

		@Override
		public void onMotion(Matrix m, int fgrCount) {
			getDetector().getEnvironment().moveBy(m, fgrCount);
		}

		@Override
		public void pushMotion() {
			getDetector().getEnvironment().resetPos();
		}

		@Override
		protected void onStart() {
		}

		@Override
		protected void onOver() {
		}
	}
}
