package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.PointF;

import java.util.List;

/**
 * One way to handle a gesture. handle returns true to claim the event, which stops later actors
 * from seeing it.
 */
public abstract class TransformDetectorActor {

	public abstract boolean handle(int type, List<PointF> pp);

	private TransformDetector detector;

	public void setDetector(TransformDetector detector) {
		this.detector = detector;
	}

	/**
	 * if true, this actor can work even if there is no current {@link TransformEnvironment#getMover() mover}
	 * 
	 */
	public boolean canWorkWithNoTransformer() {
		return false;
	}

	public TransformDetector getDetector() {
		return detector;
	}

	protected TransformDetectorActor() {
	}

	protected TransformDetectorActor(TransformDetector detector) {
		this.detector = detector;
	}
}
