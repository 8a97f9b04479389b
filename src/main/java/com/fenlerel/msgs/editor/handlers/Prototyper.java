/*
 * Records a drag as a start point, an end point and a Bezier curve through each event point, then
 * builds a path from them.
 */
package com.fenlerel.msgs.editor.handlers;

import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.BesierCurve;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public class Prototyper implements Handler {

	private SerializablePath prototype;
	private TransformationType type;

	private PointF start;
	private PointF end;

	private BesierCurve besierCurve = new BesierCurve();

	public Prototyper(SerializablePath prototype, TransformationType type) {
		this.prototype = prototype;
		this.type = type;
	}

	@Override
	public void handle(DetectorEvent event) {
		if (event.isDownOrLongDown()) {
			start = end = event.getPointer();
			// A down resets the curve; later events extend it, and up or cancel also finishes it.
			besierCurve.prepare();
			besierCurve.add(start);
		} else {
			end = event.getPointer();
			besierCurve.add(end);
			if (event.isUpOrCancel()) {
				besierCurve.finish();
			}
		}
	}

	/**
	 * Without a prototype the freehand curve is returned. With one, its bounds are mapped onto the
	 * rectangle from start and end, so the prototype is fitted to the drag. Before any down, an
	 * empty path is returned.
	 */
	public SerializablePath buildPath() {
		if (start != null && end != null) {
			if (prototype == null) {
				return besierCurve.getPath();
			} else {
				RectF target = prototype.getBounds();
				RectF vector = GeometryUtils.pointsToRect(start, end);
				return new SerializablePath(prototype, MatrixUtils.poly2poly(target, vector));
			}
		} else {
			return new SerializablePath();
		}
	}

}
