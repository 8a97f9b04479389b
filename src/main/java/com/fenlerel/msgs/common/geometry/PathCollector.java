/*
 * Samples a growing polyline into integer points spaced more than pointDistance apart. Each add
 * appends a line segment, then collect measures the whole path again, stepping one unit of length
 * at a time from where the previous call stopped. collected holds the batch since the last
 * consume, starting with the previous batch's last point so batches join, while forever keeps
 * every sampled point except the start.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class PathCollector {

    private float pointDistance;
    private List<Point> collected = new ArrayList<>();
    private List<Point> forever = new ArrayList<>();
    private float lastPointPos = 0;
    private Path path;
    private Point absoluteLast;

    public PathCollector(PointF start, float pointDistance) {
        this.pointDistance = pointDistance;
        this.absoluteLast = PointsUtil.toOuterPoint(start);
        this.path = new Path();
        this.path.moveTo(start.x, start.y);
        collected.add(PointsUtil.toOuterPoint(start));
    }

    public Rect invalid() {
        final List<Point> collected = getCollected();
        return buildBoundingRect(collected);
    }

    private Rect buildBoundingRect(List<Point> inPoints) {
        Rect result = null;
        for (Point point : inPoints) {
            Rect prect = new Rect(point.x, point.y, point.x, point.y);

            if (result == null) result = prect;
            result.union(point.x, point.y);
        }
        return result == null ? new Rect() : result;
    }

    public int add(PointF p) {
        absoluteLast = PointsUtil.toOuterPoint(p);
        path.lineTo(p.x, p.y);
        return collect();
    }

    public Point getAbsoluteLast() {
        return absoluteLast;
    }

    private int collect() {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();

        int result = 0;
        // A point is kept only when farther than pointDistance from the last kept point; on a
        // straight line with pointDistance 5 that is about every sixth unit.
        for (float p = lastPointPos + 1; p < length ; p = p + 1) {
            float[] pos = new float[2];
            pathMeasure.getPosTan(p, pos, null);
            Point point = PointsUtil.toOuterPoint(new PointF(pos[0], pos[1]));
            if (PointsUtil.distance(point, collected.get(collected.size() - 1)) > pointDistance) {
                collected.add(point);
                forever.add(point);
                result++;
            }
            // Advances even when the point is skipped, so no length position is sampled twice.
            lastPointPos = p;
        }
        return result;
    }

    public List<Point> getCollected() {
        return collected;
    }

    public Point getLastCollected() {
        return collected.isEmpty() ? null : collected.get(collected.size() - 1);
    }

    public List<Point> getForever() {
        return forever;
    }

    /**
     * Hands over the batch and reseeds with its last point; collected is never empty here, since
     * the constructor and each consume add one.
     */
    public List<Point> consume() {
        List<Point> result = collected;
        collected = new ArrayList<>();
        collected.add(result.get(result.size() - 1));
        return result;
    }

    public boolean hasEnough() {
        return collected.size() >= 2;
    }
}
