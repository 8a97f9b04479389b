package com.fenlerel.msgs.common.geometry;

import android.graphics.PointF;

/**
 * Vector arithmetic on points; each call returns a new point and leaves its arguments unchanged.
 */
public class PointUtil {

    public static PointF subtract(PointF a, PointF b) {
        return new PointF(a.x - b.x, a.y - b.y);
    }

    public static PointF add(PointF a, PointF b) {
        return new PointF(a.x + b.x, a.y + b.y);
    }
}
