package com.fenlerel.msgs.opengles.camera;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * A focus area of a camera behind CameraParametersWrapper: a rectangle in the camera's
 * -1000..1000 field of view with a weight, the same as Camera.Area so both camera kinds return one
 * type.
 */
public class Area extends Camera.Area {
    public Area(Rect rect, int weight) {
        super(rect, weight);
    }
}
