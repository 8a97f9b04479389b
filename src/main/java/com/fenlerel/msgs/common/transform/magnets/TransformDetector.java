/*
 * Routes touch events for an on-screen object to a chain of actors: corner drag, rotation and side
 * drag, then translation and an optional vector stroke in an order the constructor sets. detect
 * offers each event to the actors in turn and stops at the first that handles it; while the
 * environment has no mover, only the vector actor is offered events. On down it records the
 * mover's position and resets the environment. On up or cancel it calls onApply if the position or
 * bounds changed. Actors reach the environment and the vector and translate callbacks through this
 * detector.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.transform.motion.MotionDetector;
import com.fenlerel.msgs.utils.MsgsLogger;

public class TransformDetector extends MotionDetector {

	public static final MsgsLogger logger = MsgsLogger.get(TransformDetector.class);
	final private TransformEnvironment env;
	private Matrix startingPosition;

	private TransformVectorListener vectorListener;

	private TransformDetectorActor[] actors;

	private TransformDetectorVector actorVector;

	private TranslateNotificator notificator = null;

	public interface TranslateNotificator {
		void notifyTranslate();
	}

	public TransformDetector(TransformEnvironment env, TransformDetectorVector vectorActor) {
		this(env, vectorActor, false);
	}

	public TransformDetector(TransformEnvironment env, boolean useVectorAction) {
		this(env, useVectorAction ? new TransformDetectorVector() : null);
	}

	public TransformDetector(TransformEnvironment env, boolean useVectorAction, boolean useVectorOnTap) {
		this(env, useVectorAction ? new TransformDetectorVector() : null, useVectorOnTap);
	}

	public TransformDetector(TransformEnvironment env, TransformDetectorVector vectorActor, boolean useVectorOnTap) {
		this.env = env;
		actorVector = vectorActor;
		// The vector actor is created without a detector, so it needs this link before its onUp
		// can report a vector.
		if (actorVector != null) {
			actorVector.setDetector(this);
		}
		// The translate actor requires touches to start inside the mover only when a vector actor
		// exists, leaving outside touches to the vector.
		TransformDetectorActor simple = new TransformDetectorTranslate(this, vectorActor != null);
		// With useVectorOnTap the vector actor refuses long-downs, so a long press reaches the
		// translate actor placed after it.
		if (useVectorOnTap && actorVector != null) {
			actorVector.setHandleLongDown(!useVectorOnTap);
		}
		// Order matters because detect stops at the first actor that returns true; actorVector may
		// be null here and is skipped there.
		actors = new TransformDetectorActor[] { new TransformDetectorCorners(this), new TransformDetectorRotate(this),
				new TransformDetectorSides(this), useVectorOnTap ? actorVector : simple,
				!useVectorOnTap ? actorVector : simple };
	}

	public boolean isVectoring() {
		return actorVector != null && actorVector.isWorking();
	}

	/**
	 * Spans the vector actor's start and end points; needs a non-null vector actor.
	 */
	public RectF getInvalidVectorArea() {
		return GeometryUtils.rect(getActorVector().getA(), getActorVector().getB());
	}

	public TransformDetectorVector getActorVector() {
		return actorVector;
	}

	public void setVectorListener(TransformVectorListener vectorListener) {
		this.vectorListener = vectorListener;
	}

	public TransformEnvironment getEnvironment() {
		return env;
	}

	@Override
	public boolean detect(DetectorEvent e) {
		final int type = e.getType();
		if (e.isDownOrLongDown()) {
			startingPosition = env.getMover() == null ? null : env.getMover().getPosition();
			env.resetEnv();
		}
		boolean result = false;
		for (TransformDetectorActor actor : actors) {
			if (actor != null && (actor.canWorkWithNoTransformer() || getEnvironment().getMover() != null)
					&& actor.handle(e.getAction(), e.getPointFs())) {
				result = true;
				break;
			}
		}
		if (((type == MotionEvent.ACTION_UP) || (type == MotionEvent.ACTION_CANCEL)) && env.getMover() != null) {
			if (startingPosition != null) {
				// Compares against the position recorded at down, so a gesture that ends where it
				// started, with bounds unchanged, does not call onApply.
				if ((!MatrixUtils.equal(startingPosition, env.getMover().getPosition())) || env.boundsChanged()) {
					env.onApply();
				}
			}
		}
		return result;
	}

	public final void handleNewVector(PointF a, PointF b) {
		if (vectorListener != null) {
			vectorListener.onVector(a, b);
		}
	}

	public void notifyTranslate() {
		if (notificator != null) {
			notificator.notifyTranslate();
		}
	}

	public void setNotificator(TranslateNotificator notificator) {
		this.notificator = notificator;
	}
}
