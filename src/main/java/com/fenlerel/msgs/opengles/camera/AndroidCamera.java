/*
 * Adapts android.hardware.Camera to the CameraWrapper interface. Every platform callback is
 * wrapped so listeners receive this wrapper as the source instead of the platform Camera. Each
 * setting change reads the current Parameters, modifies them and writes them back. Parameters
 * cross the interface in flattened string form through AndroidCameraParameters.
 */
package com.fenlerel.msgs.opengles.camera;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class AndroidCamera implements CameraWrapper {
	protected Camera camera;
	protected int id;
    /**
     * Set by release and never cleared; the other methods do not check it.
     */
    protected boolean released = false;
	public AndroidCamera(Camera camera, int id) {
		this.camera = camera;
		this.id = id;
	}
    @Override
    public void startPreview() {
        camera.startPreview();
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void release() {
        released = true;
        camera.release();
    }

    @Override
    public CameraParametersWrapper getParameters() {
        // Builds the result from the flattened string, so changing it affects the camera only
        // after setParameters.
        return new AndroidCameraParameters(camera.getParameters().flatten());
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    public void setParameters (AndroidCameraParameters params) {
        updateParameters(params);
    }

    @Override
    public void setPreviewCallback(final PreviewCallback callback) {
        // A null callback clears the platform preview callback; otherwise each frame is forwarded
        // with this wrapper as its source.
        camera.setPreviewCallback(callback == null ? null : new Camera.PreviewCallback () {
            @Override
            public void onPreviewFrame(byte[] byteArray, Camera camera) {
                callback.onPreviewFrame(byteArray, AndroidCamera.this);
            }
        });
    }

    @Override
    @TargetApi(11)
    public void setPreviewTexture(SurfaceTexture texture) throws IOException {
        camera.setPreviewTexture(texture);
    }

    @Override
    public void addCallbackBuffer(byte[] callbackBuffer) {
        camera.addCallbackBuffer(callbackBuffer);
    }

    @Override
    public boolean isExternalCamera() {
        return false;
    }

    @Override
    public void startSmoothZoom(int targetZoom) {
        camera.startSmoothZoom(targetZoom);
    }

    @Override
    public void takePicture(final ShutterCallback shutter, final PictureCallback raw, final PictureCallback jpeg) {
        // Delegates to the four-callback form with no postview callback.
        takePicture (shutter, raw, null, jpeg);
    }

    @Override
    public void takePicture(final ShutterCallback shutter, final PictureCallback raw,
                            final PictureCallback postview, final PictureCallback jpeg) {
        // A null callback stays null, so the platform receives null for that stage rather than an
        // adapter.
        Camera.ShutterCallback sc = shutter == null ? null : new Camera.ShutterCallback()
        {
            @Override
            public void onShutter()
            {
                shutter.onShutter();
            }
        };

        Camera.PictureCallback rc = raw == null ? null : new Camera.PictureCallback ()
        {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera1)
            {
                raw.onPictureTaken(bytes, AndroidCamera.this);
            }
        };

        Camera.PictureCallback pvc = postview == null ? null : new Camera.PictureCallback ()
        {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera1)
            {
                postview.onPictureTaken(bytes, AndroidCamera.this);
            }
        };

        Camera.PictureCallback jc = jpeg == null ? null : new Camera.PictureCallback ()
        {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera1)
            {
                jpeg.onPictureTaken(bytes, AndroidCamera.this);
            }
        };

        camera.takePicture(sc, rc, pvc, jc);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void autoFocus(final AutoFocusCallback cb) {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                cb.onAutoFocus(success, AndroidCamera.this);
            }
        });
    }

    @Override
    public CameraInfo getCameraInfo() {
        CameraInfo info = new CameraInfo();
        Camera.CameraInfo c_info = new Camera.CameraInfo();
        // Reads static info for the stored id and copies only facing and orientation.
        Camera.getCameraInfo(id, c_info);

        info.facing = c_info.facing;
        info.orientation = c_info.orientation;
        return info;
    }

    /**
     * Replaces the camera's settings with those parsed from other's flattened string and applies
     * them in one setParameters call.
     */
    protected void updateParameters(AndroidCameraParameters other) {
        Camera.Parameters params = camera.getParameters();
        params.unflatten(other.flatten());
        camera.setParameters(params);
    }

    @Override
    public void setFlashMode(String flashMode) {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(flashMode);
        camera.setParameters(params);
    }

    @Override
    public boolean isZoomSupported() {
        return camera.getParameters().isZoomSupported();
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return camera.getParameters().isSmoothZoomSupported();
    }

    @Override
    public boolean isFocusAreaSupported() {
        // Focus areas need API level 14, and the camera must also allow at least one area.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean isFocusModeSupported() {
        return true;
    }

    @Override
    public boolean isFlashSupported() {
        java.util.List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        // Needs more than one mode, so a list with a single entry counts as unsupported.
        return flashModes != null && flashModes.size() > 1;
    }

    @Override
    public void setZoom(int amount) { {
        Camera.Parameters params = camera.getParameters();
        params.setZoom(amount);
        camera.setParameters(params);
    }
    }

    @Override
    public int getMaxZoom() {
        return camera.getParameters().getMaxZoom();
    }

    @Override
    public Size getPreviewSize() {
        return new Size(camera.getParameters().getPreviewSize());
    }

    @Override
    @TargetApi(14)
    public void setFocusPoint(Point point, Point size, final AutoFocusCallback focusCallback) {
        // Convert from View's width and height to +/- 1000
        point.x = point.x * 2000 / size.x - 1000;
        // Example: in a 1000 px wide view, x = 750 maps to 750*2000/1000-1000 = 500, and x = 0
        // maps to -1000.
        point.y = point.y * 2000 / size.y - 1000;

        // Points outside the view map beyond ±1000 and are ignored without calling the callback.
        if (Math.abs(point.x) > 1000 || Math.abs(point.y) > 1000)
            return;

        // Give the focus rectangle a fixed size of 100x100
        final Rect focusRect = new Rect(Math.max(-1000, point.x - 50), Math.max(-1000, point.y - 50),
                Math.min(1000, point.x + 50), Math.min(1000, point.y + 50));

        // Near an edge the rectangle is clamped: x = 980 gives left 930 and right 1000, a width of
        // 70.
        Camera.Parameters params = camera.getParameters();
        ArrayList<Camera.Area> focusList = new ArrayList<Camera.Area>();
        Camera.Area focusArea = new Camera.Area(focusRect, 500);
        focusList.add (focusArea);
        params.setFocusAreas(focusList);
        camera.setParameters(params);

        // Errors thrown by autoFocus are logged, and focusCallback is not called.
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    focusCallback.onAutoFocus(success, AndroidCamera.this);
                }
            });
        } catch (Throwable t) {
            Log.e(getClass().getSimpleName(), t.getMessage(), t);
        }
    }
}
