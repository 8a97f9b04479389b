/*
 * On a down or long down, asks the AnchorTransformable for an anchor near the touch. The search
 * radius is scaled from the zoom Transformable's position. Each later event moves that anchor to
 * the touch and extends a smoothed Path of the stroke. moveStart brackets a caught anchor, and
 * moveEnd runs on ACTION_UP. a holds the first point and b the latest.
 */
package com.fenlerel.msgs.common.transform.rect;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.transform.motion.MotionDetector;

/**
 * Detector that drags anchors of any object implementing
 * {@link AnchorTransformable} and records the path of the touch.
 * 
 */
public class AchorTransformer extends MotionDetector {
	private AnchorTransformable transformable;

	private Anchor anchor;

	private PointF a = new PointF();

	private PointF b = new PointF();

	private Path path;

	private final Transformable zoom;

	public AchorTransformer(Transformable zoom) {
		this.zoom = zoom;
	}

	/**
	 * Converts ICON_SIZE from screen to data units using the inverse of the zoom position. For
	 * example, at a zoom that scales by 2, the threshold is half ICON_SIZE.
	 */
	public float getThreshold() {
		Matrix dataOnScreen = zoom.getPosition();
		Matrix screenOnData = MatrixUtils.invert(dataOnScreen);
		return screenOnData.mapRadius(GeometryUtils.ICON_SIZE);
	}

	public AnchorTransformable getTransformable() {
		return transformable;
	}

	public void setTransformable(AnchorTransformable transformable) {
		this.transformable = transformable;
	}

	/**
	 * Wraps the current transformable's bounds with an identity matrix.
	 */
	public Transformable getAsFakeTransformable() {
		Transformable t = new Transformable.Simple(transformable.getBounds(),
				new Matrix());
		return t;
	}

	public boolean detect(DetectorEvent event) {
		// Without a transformable, every event is ignored and reported as unhandled.
		if (transformable == null)
			return false;

		if (event.isDownOrLongDown()) {
			if (transformable != null) {
				anchor = transformable.anchor(event.getPointer(),
						getThreshold());

				if (anchor != null)
					transformable.moveStart();
			}
			// a and b start as the same PointF; b is later replaced rather than changed in place.
			a = b = event.getPointer();
			path = new Path();
			path.moveTo(event.getX(), event.getY());
		} else {
			PointF current = event.getPointer();

			// Uses the previous point as the control point and the midpoint as the end point,
			// which smooths the stroke. This relies on an earlier down event having created path.
			path.quadTo(b.x, b.y, (current.x + b.x) / 2, (current.y + b.y) / 2);

			b = current;
			if (anchor != null) {
				anchor.set(current);
			}
			// The anchor is set to the up point before the move is closed.
			if (event.getAction() == MotionEvent.ACTION_UP && anchor != null) {
				transformable.moveEnd();
				anchor = null;
			}
		}

		return true;
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public PointF getA() {
		return a;
	}

	public PointF getB() {
		return b;
	}

	public Path getPath() {
		return path;
	}

}
