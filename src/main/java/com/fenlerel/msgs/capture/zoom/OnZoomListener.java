/*
 * Receives the clamped integer zoom level after each pinch scale step.
 */
package com.fenlerel.msgs.capture.zoom;

public interface OnZoomListener {
    void onZoomChanged(int zoom);
}
