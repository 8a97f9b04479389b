/*
 * Declares one camera parameter set: zoom, flash and focus settings, focus area and preview size,
 * plus a string form from flatten that CameraLoader saves in shared preferences under the camera
 * id and external flag and later rebuilds parameters from.
 */
package com.fenlerel.msgs.opengles.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

public interface CameraParametersWrapper {
    void unflatten(String flatten);

    String flatten();

    int getZoom();

    void setZoom(int zoom);

    int getMaxZoom();

    void setFlashMode(String flashOff);

    String getFlashMode();

    boolean isFlashSupported();

    void setFocusMode(String focusMode);

    String getFocusMode();

    boolean isFocusModeSupported();

    List<String> getSupportedFocusModes();

    boolean isSmoothZoomSupported();

    boolean isZoomSupported();

    boolean isFocusAreaSupported();

    void setFocusPoint(Point point, Point panelSize, CameraWrapper.AutoFocusCallback cb);

    Camera.Area getFocusArea();

    CameraWrapper.Size getPreviewSize();
}
