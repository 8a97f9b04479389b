/*
 * Describes objects that return an anchor near a point within a threshold, bracket drags with
 * moveStart and moveEnd, and report their bounds. Transfomed converts a world query point and
 * threshold into base coordinates. It wraps any anchor found as Anchor.Transformed so that later
 * moves land back in base space.
 */
package com.fenlerel.msgs.common.transform.rect;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;

/**
 * Objects manipulable by anchors.
 */
public interface AnchorTransformable {
	Anchor anchor(PointF at, float threshold);

	void moveStart();

	void moveEnd();

	RectF getBounds();

	static class Transfomed implements AnchorTransformable {
		private AnchorTransformable base;

		private Matrix baseOnWorld;

		public Transfomed(AnchorTransformable base, Matrix baseOnWorld) {
			this.base = base;
			this.baseOnWorld = baseOnWorld;
		}

		@Override
		public Anchor anchor(PointF world, float th) {
			// The inverse is recomputed on every lookup, so it follows the current baseOnWorld.
			Matrix worldOnBase = MatrixUtils.invert(baseOnWorld);

			PointF pointOnBase = MatrixUtils.transform(world, worldOnBase);
			// For example, if baseOnWorld scales by 2, the threshold in base units is half the
			// world threshold.
			float thresholdOnBase = worldOnBase.mapRadius(th);

			Anchor anchor = base.anchor(pointOnBase, thresholdOnBase);
			return anchor == null ? null : new Anchor.Transformed(anchor,
					baseOnWorld);
		}

		@Override
		public void moveStart() {
			base.moveStart();
		}

		@Override
		public void moveEnd() {
			base.moveEnd();
		}

		@Override
		public RectF getBounds() {
			// Bounds are reported in world coordinates.
			return MatrixUtils.transformToRectF(base.getBounds(), baseOnWorld);
		}

	}
}
