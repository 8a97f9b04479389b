/*
 * Chooses for one gesture either a Transformer acting on an existing transformable or a Prototyper
 * drawing a new path, forwards each event to it, and exposes the result according to the action
 * type.
 */
package com.fenlerel.msgs.editor.handlers;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public class Reshaper implements Handler {

	public static enum ActionType {
		transform, prototype, none
	}

	private Handler handler;
	private ActionType actionType;

	public static Reshaper build(Matrix worldOnScreen, PointF pointOnWorld, Transformable transformableOnWorld, TransformationType transformType,
			SerializablePath prototype, boolean preferTransform) {
		// Transforming is tried first. Prototyping is the fallback when there is no transformable
		// or Transformer.build returns null, so build never yields none.
		Handler handler = null;
		ActionType actionType = ActionType.none;

		if (transformableOnWorld != null) {
			handler = Transformer.build(worldOnScreen, pointOnWorld, transformableOnWorld, transformType, preferTransform);
			if (handler != null) {
				actionType = ActionType.transform;
			}
		}

		if (handler == null) {
			handler = new Prototyper(prototype, transformType);
			actionType = ActionType.prototype;
		}

		return new Reshaper(handler, actionType);
	}

	public Reshaper(Handler handler, ActionType actionType) {
		this.handler = handler;
		this.actionType = actionType;
	}

	@Override
	public void handle(DetectorEvent event) {
		if (handler != null) {
			handler.handle(event);
		}
	}

	public ActionType getActionType() {
		return actionType;
	}

	public SerializablePath getPrototypedPath() {
		// Each accessor checks the action type first, because the cast below holds only for the
		// handler that type was set with; a mismatch throws.
		if (getActionType() != ActionType.prototype) {
			throw new RuntimeException();
		}
		Prototyper prototyper = (Prototyper) handler;
		return prototyper.buildPath();
	}

	public Transformable getTransformable() {
		if (getActionType() != ActionType.transform) {
			throw new RuntimeException();
		}
		return ((Transformer) handler).getTransformable();
	}
}
