/*
 * Builds a closed freehand outline: a down starts a new path at the touch point, each move adds a
 * straight segment, and an up adds the last segment and closes the figure back to the start. The
 * same object is returned on every call until the next down replaces it.
 */
package com.fenlerel.msgs.common.vector;

import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.serialize.SerializablePath;

public class PathBuilderContour implements PathBuilder {
    private SerializablePath path = new SerializablePath();

    @Override
    public SerializablePath handle(DetectorEvent event) {
        // Any other action leaves the path unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path = new SerializablePath();
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            path.lineTo(event.getX(), event.getY());
            path.close();
        }
        return path;
    }
}
