/*
 * Callbacks fired by PinchZoomHandler when a pinch scale gesture begins and ends.
 */
package com.fenlerel.msgs.capture.zoom;

public interface OnZoomGestureListener {
    void onZoomGestureStart();

    void onZoomGestureOver();
}
