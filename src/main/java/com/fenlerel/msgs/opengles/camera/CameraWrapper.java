/*
 * Gives local Android cameras and remote cameras one interface, so CameraLoader can open, zoom,
 * flash, focus, preview and release either kind through the same calls. Nested types carry facing
 * and orientation, preview sizes, and callbacks for frames, shutter, pictures and autofocus.
 */
package com.fenlerel.msgs.opengles.camera;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Wrapper class for remote and android cameras to use same api for both.
 */
public interface CameraWrapper {
    int getId();

    void setPreviewCallback(PreviewCallback cameraListener);

    void startSmoothZoom(int zoom);

    int getMaxZoom();

    void setZoom(int zoom);

    void startPreview();

    void setFlashMode(String flashOn);

    void setFocusPoint(Point point, Point panelSize, AutoFocusCallback cb);

    /**
     * CameraLoader passes null here, after clearing the preview callback, when it releases the
     * camera.
     */
    void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException;

    CameraInfo getCameraInfo();

    void release();

    void addCallbackBuffer(byte[] callbackBuffer);

    /**
     * CameraLoader polls this every 100 ms after opening a remote camera, and loads stored
     * parameters and notifies its ready listener only once it returns true.
     */
    boolean isInitialized();

    void autoFocus(AutoFocusCallback afc);

    void stopPreview();

    void takePicture(ShutterCallback shutterCallback, PictureCallback rawCallback, PictureCallback jpegCallback);

    void takePicture(ShutterCallback shutterCallback, PictureCallback rawCallback, PictureCallback postviewCallback, PictureCallback jpegCallback);

    boolean isSmoothZoomSupported();

    boolean isZoomSupported();

    boolean isFocusModeSupported();

    boolean isFlashSupported();

    boolean isExternalCamera();

    boolean isReleased();

    boolean isFocusAreaSupported();

    /**
     * CameraLoader casts the result to AndroidCameraParameters when isExternalCamera is false and
     * to SonyRemoteCameraParameters otherwise, so each implementation must return the matching
     * type.
     */
    CameraParametersWrapper getParameters();

    Size getPreviewSize();

    /**
     * CameraLoader mirrors frames horizontally when facing is CAMERA_FACING_FRONT and treats an
     * orientation of 90 or 270 as a swapped preview.
     */
    public static class CameraInfo {
        public static final int CAMERA_FACING_BACK = 0;
        public static final int CAMERA_FACING_FRONT = 1;

        /**
         * If facing equals Camera.CameraInfo.CAMERA_FACING_FRONT the frames are mirrored
         * (i.e. appear to be flipped around its vertical center). If facing equals
         * Camera.CameraInfo.CAMERA_FACING_BACK the frames are not flipped.
         */
        public int facing;
        /**
         * Refers to Camera.CameraInfo.orientation - the direction for rotation for frames to be upright.
         */
        public int orientation;
    }

    public static class Size {
        public int width;
        public int height;

        public Size(Camera.Size size) {
            this.width = size.width;
            this.height = size.height;
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Two sizes are equal only when both width and height match; any non-Size object,
         * including null, gives false.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Size) {
                Size s = (Size) o;
                return width == s.width && height == s.height;
            }
            return false;
        }
    }

    public static interface PreviewCallback {
        void onPreviewFrame(byte[] bytes, CameraWrapper camera);
    }

    public static interface ShutterCallback {
        void onShutter();
    }

    public static interface PictureCallback {
        void onPictureTaken(byte[] pictureData, CameraWrapper camera);
    }

    public static interface AutoFocusCallback {
        void onAutoFocus(boolean success, CameraWrapper camera);
    }

}
