/*
 * Smooths a sequence of points into a path: call prepare, add points in order, then finish, which
 * draws a straight line to the last point and clears it so a later add starts a new subpath.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.PointF;

import com.fenlerel.msgs.common.serialize.SerializablePath;

public class BesierCurve {

    private SerializablePath path = new SerializablePath();
    private PointF last;

    public void prepare() {
        path = new SerializablePath();
        last = null;
    }

    public void add(PointF newPoint) {
        if (last == null) {
            path.moveTo(newPoint.x, newPoint.y);
            last = newPoint;
        } else {
            // The previous point is the control point: for last (0,0) and new (10,0), the segment
            // bends toward (0,0) and ends at (5,0).
            PointF middle = GeometryUtils.middle(last, newPoint);
            path.quadTo(last.x, last.y, middle.x, middle.y);
            last = newPoint;
        }
    }

    public void finish() {
        if (last != null) path.lineTo(last.x, last.y);
        last = null;
    }

    public SerializablePath getPath() {
        return path;
    }
}
