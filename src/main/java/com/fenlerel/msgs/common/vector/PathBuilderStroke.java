package com.fenlerel.msgs.common.vector;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.serialize.SerializablePath;

/**
 * Records the raw touch trace as an open polyline.
 */
public class PathBuilderStroke
        implements PathBuilder {
    private SerializablePath path = new SerializablePath();

    @Override
    public SerializablePath handle(DetectorEvent event) {
        if (event.getAction() == 0) {
            path = new SerializablePath();
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == 2) {
            path.lineTo(event.getX(), event.getY());
        } else if (event.getAction() == 1) {
            path.lineTo(event.getX(), event.getY());
        }
        return path;
    }
}
