/*
 * Thin wrappers over GeometryUtils that expand a source by growing: a RectF source is converted to
 * an integer Rect, while point, path and Rect sources return a RectF.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {

    public static Rect buildRect(RectF source, float growing) {
        return buildRect(GeometryUtils.expand(source, growing));
    }

    public static Rect buildRect(RectF source) {
        return GeometryUtils.toOutRect(source);
    }

    public static RectF buildRect(PointF source, float growing) {
        return GeometryUtils.rectFFromPoint(source, growing);
    }

    public static RectF buildRect(Path source, float growing) {
        return GeometryUtils.expand(GeometryUtils.getBounds(source), growing);
    }

    public static RectF buildRect(Rect source, float growing) {
        return GeometryUtils.expand(new RectF(source), growing);
    }
}
