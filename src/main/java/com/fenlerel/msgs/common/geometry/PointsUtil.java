/*
 * Helpers for points and paths: recentring rects, rounding and measuring integer points, circle
 * paths, sampling points evenly along a path and flattening them to x, y arrays. buildTriangleFan
 * chains these, moving a prototype outline onto a center, sampling it and producing a fan array
 * that starts at the center and closes on the first sample.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PointsUtil {

    public static RectF moveCenter(RectF rect, PointF targetCenter) {
        return new RectF(
                targetCenter.x - rect.width() / 2.0f,
                targetCenter.y - rect.height() / 2.0f,

                targetCenter.x + rect.width() / 2.0f,
                targetCenter.y + rect.height() / 2.0f
        );
    }

    public static float distance(Point a, Point b) {
        double x = Math.pow(a.x - b.x, 2);
        double y = Math.pow(a.y - b.y, 2);
        return (float) Math.sqrt(x + y);
    }

    /**
     * Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
     */
    public static Point toOuterPoint(PointF p) {
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public static Path circle(PointF center, float radius) {
        Path lens = new Path();
        lens.addOval(new RectF(
                center.x - radius, center.y - radius,
                center.x + radius, center.y + radius), Path.Direction.CW);
        return lens;
    }

    /**
     * Samples at i * length / count, so the end of the path is never included: length 100 and
     * count 4 give positions 0, 25, 50 and 75; count 0 gives an empty list.
     */
    public static List<PointF> getPoints(Path prototype, int count) {
        List<PointF> result = new ArrayList<>();
        PathMeasure measure = new PathMeasure(prototype, false);
        float length = measure.getLength();
        for (int i = 0; i < count; ++i) {
            float dst[] = new float[2];
            measure.getPosTan(i * length / count, dst, null);
            result.add(new PointF(dst[0], dst[1]));
        }
        return result;
    }

    public static float[] pointsToArray(List<PointF> points) {
        float result[] = new float[points.size() * 2];
        for (int i = 0; i < points.size(); ++i) {
            result[i * 2] = points.get(i).x;
            result[i * 2 + 1] = points.get(i).y;
        }
        return result;
    }

    public static void move(float[] points, float sx, float sy) {
        for (int i = 0; i < points.length / 2; ++i) {
            points[i * 2] += sx;
            points[i * 2 + 1] += sy;
        }
    }

    /**
     * The one-point poly2poly translates the bounds center onto center. polygonSize must be at
     * least 1 because points.get(0) follows; 4 yields six points, or twelve floats.
     */
    public static float[] buildTriangleFan(PointF center, Path prototype, int polygonSize) {
        RectF pathBound = GeometryUtils.getBounds(prototype);
        Path square = new Path(prototype);
        square.transform(MatrixUtils.poly2poly(
                new PointF(pathBound.centerX(), pathBound.centerY()),
                center
        ));
        List<PointF> points = PointsUtil.getPoints(square, polygonSize);
        points.add(points.get(0));
        points.add(0, center);
        return PointsUtil.pointsToArray(points);
    }
}
