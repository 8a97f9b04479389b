/*
 * Builds a polyline whose segments are snapped to horizontal, vertical and diagonal directions. A
 * down starts a new path at the touch point. A move that lies at least 10 units from the last
 * vertex is snapped by getClosest and appended, and the snapped point becomes the next vertex.
 * Shorter moves return the path unchanged and keep the old vertex, so small movements add up until
 * the finger is far enough away.
 */
package com.fenlerel.msgs.common.vector;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePath;

public class PathBuilderLines
        implements PathBuilder {
    private SerializablePath path = new SerializablePath();
    private PointF last;

    /**
     * Keeps the distance from origin to target and picks, among the eight points at that distance
     * around origin, the one nearest target. For example, origin (0,0) and target (30,40) give a
     * distance of 50. The diagonal candidate (35.36,35.36) lies about 7.1 from the target, nearer
     * than any other, so it is returned.
     */
    private PointF getClosest(PointF origin, PointF target) {
        float distance = GeometryUtils.distance(origin, target);
        PointF targetToOrigin = new PointF(target.x - origin.x, target.y - origin.y);

        PointF closest = null;
        float mindistance = 0;
        // With a step of pi/4 the eight iterations cover eight distinct directions, axes and
        // diagonals; the strict comparison keeps the first of equal candidates.
        double stepAngle = (Math.PI / 4);
        for (int i = 0; i < 8; i++) {
            double angle = stepAngle * i;
            float x = (float) (Math.sin(angle) * distance);
            float y = (float) (Math.cos(angle) * distance);
            PointF current = new PointF(x, y);
            float currentdistance = GeometryUtils.distance(current, targetToOrigin);
            if (closest == null || mindistance > currentdistance) {
                closest = current;
                mindistance = currentdistance;
            }
        }
        return closest == null ? null : new PointF(closest.x + origin.x, closest.y + origin.y);
    }

    @Override
    public SerializablePath handle(DetectorEvent event) {
        PointF current = event.getPointer(0);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path = new SerializablePath();
            path.moveTo(current.x, current.y);
            last = current;
        } else if (last != null && current != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float distance = GeometryUtils.distance(last, current);
                if (distance < 10) {
                    return path;
                }
                current = getClosest(last, current);
                path.lineTo(current.x, current.y);
                last = current;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            } else {
            }
        }
        return path;
    }
}
