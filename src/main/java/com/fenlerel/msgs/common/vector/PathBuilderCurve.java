/*
 * Builds a smoothed freehand stroke. A down starts a new path and records the touch point. Each
 * move adds a quadratic curve whose control point is the previous point and whose end is the
 * midpoint between that point and the new one. An up finishes with a straight line to the release
 * point.
 */
package com.fenlerel.msgs.common.vector;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.serialize.SerializablePath;

public class PathBuilderCurve
        implements PathBuilder {
    private SerializablePath result = new SerializablePath();
    private PointF last;

    @Override
    public SerializablePath handle(DetectorEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            result = new SerializablePath();
            last = event.getPointer(0);
            result.moveTo(last.x, last.y);
        } else if (last != null && result != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // For example, previous point (0,0) and event (10,20) add a curve ending at
                // (5,10).
                result.quadTo(
                        last.x, last.y,
                        (last.x + event.getX()) / 2,
                        (last.y + event.getY()) / 2
                );
                last = event.getPointer(0);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                result.lineTo(event.getX(), event.getY());
            }
        } else {
            // Events that arrive before any down get a fresh empty path that is not kept.
            return new SerializablePath();
        }
        return result;
    }
}
