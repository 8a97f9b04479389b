/*
 * Describes an item by its bounds in its own local space, plus a position matrix that places it in
 * an outer space. Simple stores both as given. Zoomed re-expresses an item placed on space A as
 * one placed on space B by chaining a fixed A-to-B matrix.
 */
package com.fenlerel.msgs.common.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;

public interface Transformable {
	RectF getAbsoluteBounds();

	Matrix getPosition();
	void setPosition(Matrix position);

	class Simple implements Transformable {
		private RectF absoluteBounds;
		private Matrix position;

		/**
		 * Both objects are kept as given, not copied, so later changes the caller makes to them
		 * show through.
		 */
		public Simple(RectF absoluteBounds, Matrix position) {
			this.absoluteBounds = absoluteBounds;
			this.position = position;
		}

		@Override
		public RectF getAbsoluteBounds() {
			return absoluteBounds;
		}

		public void setAbsoluteBounds(RectF absoluteBounds) {
			this.absoluteBounds = absoluteBounds;
		}

		@Override
		public Matrix getPosition() {
			return position;
		}

		@Override
		public void setPosition(Matrix position) {
			this.position = position;
		}
	}

	class Zoomed implements Transformable {
		private Matrix aOnB;
		private Transformable transformableOnA;

		public Zoomed(Transformable transformablOnA, Matrix aOnB) {
			this.aOnB = aOnB;
			this.transformableOnA = transformablOnA;
		}

		@Override
		public RectF getAbsoluteBounds() {
			return transformableOnA.getAbsoluteBounds();
		}

		@Override
		public Matrix getPosition() {
			// Derived on every call from the inner position and never stored, so later changes to
			// the inner item show up here.
			Matrix positionOnA = transformableOnA.getPosition();
			Matrix positionOnB = MatrixUtils.concat(positionOnA, aOnB);
			return positionOnB;
		}

		@Override
		public void setPosition(Matrix positionOnB) {
			// Undoes aOnB so that the inner item stores a position on A. While aOnB is invertible,
			// setting a matrix and then getting it back returns the same matrix, up to float
			// error.
			Matrix aOnA = MatrixUtils.invert(aOnB);
			Matrix positionOnA = MatrixUtils.concat(positionOnB, aOnA);
			transformableOnA.setPosition(positionOnA);
		}
	}
}
