/*
 * Builds an open freehand stroke: a down starts a new path at the touch point, and each move and
 * the up append a straight segment to it. The same path object is returned until the next down
 * replaces it.
 */
package com.fenlerel.msgs.common.vector;

import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.serialize.SerializablePath;

public class PathBuilderStroke
        implements PathBuilder {
    private SerializablePath path = new SerializablePath();

    @Override
    public SerializablePath handle(DetectorEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path = new SerializablePath();
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            path.lineTo(event.getX(), event.getY());
        }
        return path;
    }
}
