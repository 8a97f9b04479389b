/*
 * Moves several Transformables as one unit. The constructor records each item's position and
 * computes one rectangle around all their positioned bounds. Setting the group position then gives
 * each item its recorded original composed with the new group matrix, so repeated calls replace
 * each other instead of building up.
 */
package com.fenlerel.msgs.common.transform;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;

public class TransformableGroup implements Transformable {
	private Transformable[] items;
	private Matrix[] originals;
	private Matrix position = new Matrix();
	private RectF rectF = new RectF();

	public TransformableGroup(Transformable... items) {
		this.items = items;
		this.originals = new Matrix[items.length];
		Path path = new Path();
		int i = 0;
		for (Transformable t : items) {
			originals[i++] = t.getPosition();
			Path p = new Path();
			p.addRect(t.getAbsoluteBounds(), Path.Direction.CW);
			p.transform(t.getPosition());
			path.addPath(p);
		}
		// The bounds are already in world space, while the group position starts as identity.
		path.computeBounds(rectF, true);
	}

	@Override
	public RectF getAbsoluteBounds() {
		return rectF;
	}

	@Override
	public Matrix getPosition() {
		return position;
	}

	@Override
	public void setPosition(Matrix position) {
		this.position = position;
		int i = 0;
		for (Transformable t : items) {
			// The counter follows the same item order as the constructor, so each item is paired
			// with its own recorded original.
			t.setPosition(MatrixUtils.concat(originals[i++], position));
		}
	}
}
