package com.fenlerel.msgs.common.vector;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.serialize.SerializablePath;

/**
 * Produces a single straight segment from the gesture's start point to the current point.
 */
public class PathBuilderLine
        implements PathBuilder {
    private PointF origin;

    @Override
    public SerializablePath handle(DetectorEvent event) {
        PointF target;
        // The origin is set only by a down, so a move before any start has no origin to draw
        // from.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            target = new PointF(event.getX(), event.getY());
            origin = target;
        } else {
            target = new PointF(event.getX(), event.getY());
        }

        // A new path is built on each event rather than extended.
        SerializablePath result = new SerializablePath();
        result.moveTo(origin.x, origin.y);
        result.lineTo(target.x, target.y);
        return result;
    }
}
