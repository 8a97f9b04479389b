/*
 * Defines a draggable point that can be read, moved and measured against. Transformed lets callers
 * work in world coordinates on an anchor that lives in data coordinates: inputs go through the
 * inverse matrix and outputs through dataOnWorld.
 */
package com.fenlerel.msgs.common.transform.rect;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;

/**
 * Any draggable point that can set value of a property.
 * 
 */
public interface Anchor {
	PointF get();

	void set(PointF point);

	float distance(PointF point);

	static class Transformed implements Anchor {
		private Anchor anchor;

		private Matrix dataOnWorld;

		private Matrix worldOnData;

		public Transformed(Anchor anchor, Matrix dataOnWorld) {
			this.anchor = anchor;
			this.dataOnWorld = dataOnWorld;
			// The inverse is computed once here and used by set and distance.
			this.worldOnData = MatrixUtils.invert(dataOnWorld);
		}

		@Override
		public void set(PointF point) {
			PointF pointOnData = MatrixUtils.transform(point, worldOnData);
			anchor.set(pointOnData);
		}

		@Override
		public float distance(PointF point) {
			PointF pointOnData = MatrixUtils.transform(point, worldOnData);
			float onData = anchor.distance(pointOnData);
			// Scales the data-space distance back to world units. For example, with a scale of 3,
			// a data distance of 2 becomes 6.
			float onWorld = dataOnWorld.mapRadius(onData);
			return onWorld;
		}

		@Override
		public PointF get() {
			PointF pointOnData = anchor.get();
			PointF pointOnWorld = MatrixUtils.transform(pointOnData,
					dataOnWorld);
			return pointOnWorld;
		}
	}

}
