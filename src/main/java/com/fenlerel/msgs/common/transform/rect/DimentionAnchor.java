package com.fenlerel.msgs.common.transform.rect;

import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

/**
 * Default implementation of Anchor. The anchor works with x and y
 * {@link Dimention} values; either of them may be null.
 * 
 */
public class DimentionAnchor implements Anchor {
	private Dimention x;

	private Dimention y;

	public DimentionAnchor(Dimention x, Dimention y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void set(PointF point) {
		if (x != null)
			x.set(point.x);
		if (y != null)
			y.set(point.y);
	}

	/**
	 * With both dimensions, plain point distance; with one, distance along that axis only. Both
	 * null throws.
	 */
	@Override
	public float distance(PointF to) {
		return get() != null ? GeometryUtils.distance(get(), to)
				: (x != null ? Math.abs(x.get() - to.x) : Math.abs(y.get()
						- to.y));
	}

	@Override
	public PointF get() {
		// Null unless both x and y are set.
		return x != null && y != null ? new PointF(x.get(), y.get()) : null;
	}
}
