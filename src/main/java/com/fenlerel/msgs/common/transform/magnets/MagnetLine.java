/*
 * Represents a straight line through two points and measures points and other lines against it.
 * The constructor builds norm from the endpoints, and each query maps its input through that
 * matrix: the line lies on the x axis there, so a mapped point's y is its distance and dropping y
 * gives its projection. build turns an object's bounds, placed by a position matrix, into such
 * lines.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;

import java.util.ArrayList;
import java.util.List;

public class MagnetLine {
	private PointF a;
	private PointF b;
	private Matrix norm;

	public MagnetLine(PointF a, PointF b) {
		this.a = a;
		this.b = b;
		float dist = GeometryUtils.distance(a, b);

		// Pairs a and b with the origin and (dist, 0), so in norm's space the segment keeps its
		// length and lies along the x axis.
		this.norm = MatrixUtils.poly2poly(new PointF[] { a, b, new PointF(0, 0), new PointF(dist, 0) });
	}

	public MagnetLine transform(Matrix m) {
		return new MagnetLine(MatrixUtils.transform(a, m), MatrixUtils.transform(b, m));
	}

	public PointF getA() {
		return a;
	}

	public PointF getB() {
		return b;
	}

	/**
	 * Projects p onto the line: map into norm space, zero the y coordinate, then map back.
	 */
	public PointF transform(PointF p) {
		PointF n = MatrixUtils.transform(p, norm);
		return MatrixUtils.invert(new PointF(n.x, 0), norm);
	}

	/**
	 * True when both endpoints of another land at the same y in norm space, meaning it runs along
	 * the x axis there; the float comparison is exact.
	 */
	public boolean isParallel(MagnetLine another) {
		float[] ai = new float[] { another.a.x, another.a.y, another.b.x, another.b.y };
		norm.mapPoints(ai);
		return ai[1] == ai[3];
	}

	public float distance(MagnetLine another) {
		// Non-parallel lines get Float.MAX_VALUE; for parallel ones a single endpoint of another
		// is enough, since both share the same offset.
		if (!isParallel(another)) {
			return Float.MAX_VALUE;
		}
		return distance(another.a);
	}

	public float distance(PointF p) {
		PointF n = MatrixUtils.transform(p, norm);
		return Math.abs(n.y);
	}

	/**
	 * builds list of lines along the sides of the mover, optionally with its middle lines
	 */
	public static List<MagnetLine> build(boolean includeAlignAndDistribute, Transformable mover) {
		return build(includeAlignAndDistribute, mover, mover.getPosition());
	}

	public static List<MagnetLine> build(boolean includeAlignAndDistribute, Transformable mover, Matrix pos) {
		PointF[] corners = GeometryUtils.getCorners(mover.getAbsoluteBounds());
		corners = MatrixUtils.transform(corners, pos);

		List<MagnetLine> result = new ArrayList<MagnetLine>();

		// One line per consecutive corner pair, the last wrapping back to the first; with four
		// corners this gives the four sides.
		for (int i = 0; i < corners.length; i++) {
			PointF a = corners[i];
			PointF b = corners[(i + 1) % corners.length];
			result.add(new MagnetLine(a, b));
		}
		// The extra lines join midpoints of corner pairs (0,1) to (1,3) and (1,2) to (3,0), so
		// corners must have at least four entries.
		if (includeAlignAndDistribute) {
			result.add(new MagnetLine(GeometryUtils.middle(corners[0], corners[1]),
					GeometryUtils.middle(corners[1], corners[3])));
			result.add(new MagnetLine(GeometryUtils.middle(corners[1], corners[2]),
					GeometryUtils.middle(corners[3], corners[0])));
		}

		return result;
	}
}
