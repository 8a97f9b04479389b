package com.fenlerel.msgs.opengles.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.opengles.camera.sonyremote.SonyCameraEventObserver;

/**
 * Helper class to simplify dealing with Camera.
 * <p/>
 * Not UI safe. It is recommended to retrieve camera instance in worker thread and reference it in the main thread.
 */
public class CameraLoader {

    protected final String TAG = CameraLoader.class.getSimpleName();
    /**
     * Listener notified when camera is ready.
     */
    private CameraReadyListener cameraReadyListener;

    /**
     * Camera instance.
     */
    private CameraWrapper cameraInstance;

    /**
     * Id of current camera.
     */
    private CameraId currentCameraId = new CameraId(-1,false);

    /**
     * Android context.
     */
    private Context context;

    /**
     * Useful helper for camera operations.
     */
    private CameraHelper cameraHelper;

    /**
     * Constructor.
     *
     * @param context Android context {@link android.content.Context}.
     */
    public CameraLoader(Context context) {
        this(context, new CameraHelper(context));
    }
    /**
     * Constructor.
     *
     * @param context Android context {@link android.content.Context}.
     * @param cameraHelper Camera helper instance.
     */
    public CameraLoader(Context context, CameraHelper cameraHelper) {
        this.context = context;
        this.cameraHelper = cameraHelper;
    }

    /**
     * Returns if the preview frames should be flipped horizontally.
     *
     * @return Whether to flip.
     */
    public boolean getFlipHorisontal() {
        CameraWrapper.CameraInfo cameraInfo = cameraInstance.getCameraInfo();
        // Front-facing frames arrive mirrored, so they are flipped back horizontally.
        return cameraInfo.facing == CameraWrapper.CameraInfo.CAMERA_FACING_FRONT;
    }
    /**
     * Returns if the preview frames should be flipped vertically.
     *
     * @return Whether to flip.
     */
    public boolean getFlipVertical() {
        return false;
    }

    /**
     * Returns degrees of rotation to be applied on camera preview frames.
     *
     * @return Degrees of rotation.
     */
    public int getRotationDegrees() {
        CameraWrapper.CameraInfo cameraInfo = cameraInstance.getCameraInfo();
        return cameraInfo.orientation;
    }
    /**
     * Returns how is camera preview is drawn on opengl surface.
     *
     * @return Whether the preview is rotated by 90 or 270 degrees.
     */
    public boolean isPreviewSwapped() {
        int rotate = getRotationDegrees();
        // At 90 or 270 degrees, preview width and height trade places on the surface.
        return rotate == 90 || rotate == 270;
    }
    /**
     * Returns if it is possible to switch between cameras.
     *
     * @return True if it is possible to switch to another camera.
     */
    public boolean isSwitchCameraSupported() {
        return true;
    }
    /**
     * Returns camera helper util class.
     *
     * @return Camera helper util class.
     */
    public CameraHelper getCameraHelper() {
        return cameraHelper;
    }
    /**
     * Returns zoom value.
     *
     * @return Zoom value.
     */
    public int getZoom() {
        CameraWrapper inst = getCameraInstance();
        return inst.getParameters().getZoom();
    }
    /**
     * Returns zoom as percent of the max zoom.
     *
     * @return Zoom in percent.
     */
    public int getZoomAsPercent() {
        int zoom = getZoom();
        int maxZoom = cameraInstance.getMaxZoom();
        int minZoom = 0;
        // Zoom is scaled with minZoom = 0, e.g. zoom 16 of max 32 gives 100*16/32 = 50. A camera
        // without a zoom range reports 0 percent.
        if (maxZoom <= minZoom) {
            return 0;
        }
        return 100 * (zoom - minZoom) / (maxZoom - minZoom);
    }

    /**
     * Set zoom level for camera.
     *
     * @param zoom Zoom level.
     */
    public void setZoom(int zoom) {
        if(cameraInstance.isSmoothZoomSupported()) {
            cameraInstance.startSmoothZoom(zoom);
        } else {
            // Only the non-smooth path clamps to 0..maxZoom. The smooth path passes the raw value
            // through.
            int zoomValue = Math.min(Math.max(zoom, 0), cameraInstance.getMaxZoom());
            cameraInstance.setZoom(zoomValue);
            // The preview is restarted so the new zoom takes effect. The same applies to the flash
            // change below.
            cameraInstance.startPreview();
        }
        // The parameters are saved after every change so they can be reapplied by loadParameters
        // the next time this camera id is opened.
        storeParameters();
    }

    /**
     * Turn on/off flash light.
     * @param fm Flash mode.
     */
    public void setFlash(String fm) {
        cameraInstance.setFlashMode(fm);
        cameraInstance.startPreview();
        storeParameters();
    }

    /**
     * Set focus area.
     * @param point Selected point.
     * @param panelSize Panel size to translate screen coordinates to field of view coordinates.
     */
    public void setFocusLocation(Point point, Point panelSize, CameraWrapper.AutoFocusCallback cb) {
        if(cameraInstance.isFocusAreaSupported()) {
            cameraInstance.setFocusPoint(point, panelSize, cb);
        }
    }

    /**
     * Release camera when called onPause.
     */
    public void onPause() {
        releaseCamera();
    }

    /**
     * Sets listener to be notified when camera is initialized.
     * @param cameraReadyListener Listener object.
     */
    public void setCameraReadyListener(CameraReadyListener cameraReadyListener) {
        this.cameraReadyListener = cameraReadyListener;
    }

    /**
     * Returns number of camera.
     * @return Number of camera.
     */
    public int getCameraCount() {
        return cameraHelper.getNumberOfCameras();
    }

    /**
     * Returns number of internal camera.
     * @return Number of internal camera.
     */
    public int getInternalCameraCount() { return cameraHelper.getNumberOfInternalCameras(); }

    /**
     * Switches camera.
     */
    public void switchCamera() {
        switchCamera((CameraErrorListener) null);
    }
    /**
     * Switches camera.
     *
     * @param errorListener Callback for errors.
     */
    public void switchCamera(CameraErrorListener errorListener) {
        // Wraps to 0 after the last camera, staying within the current kind (internal or remote).
        // The modulus is zero when that kind has no cameras, which throws ArithmeticException.
        switchCamera(new CameraId((currentCameraId.id + 1) % (currentCameraId.external ? getRemoteCameraCount() : getInternalCameraCount()), currentCameraId.external), errorListener);
    }
    /**
     * Switches camera.
     *
     * @param id Camera id
     */
    public void switchCamera(CameraId id) {
        switchCamera(id,null);
    }
    /**
     * Switches camera.
     *
     * @param id Camera id
     * @param errorListener Callback for errors.
     */
    public void switchCamera(CameraId id, CameraErrorListener errorListener) {
        // The old camera is released before the id changes, so a failed open leaves no camera held
        // and isCameraReleased() returns true.
        releaseCamera();

        currentCameraId = id;

        if(id.external) {
            setUpRemoteCamera(id, errorListener);
        } else {
            setUpCamera(currentCameraId);
            if (cameraInstance == null && errorListener != null)
                errorListener.onError();
        }
    }

    /**
     * @return Current camera id.
     */
    public CameraId getCurrentCameraId() {
        return currentCameraId;
    }

    /**
     * @return Current camera instance.
     */
    public CameraWrapper getCameraInstance() {
        // Returns null once the camera is released or if it never opened. Callers such as getZoom
        // dereference the result without checking.
        if (cameraInstance == null) {
            return null;
        }
        synchronized (cameraInstance) {
            return cameraInstance;
        }
    }

    /**
     * Starts scan for remote cameras.
     * @param scanner Listener for scan results.
     */
    public void scanForRemoteCameras(SonyRemoteCameraManager.ScanListener scanner) {
        cameraHelper.discoverRemoteCameras(scanner);
    }

    /**
     * @return Count of remote cameras that are found by calling scan
     */
    public int getRemoteCameraCount() {
        return cameraHelper.getNumberOfExternalCameras();
    }

    /**
     * Setup remote camera
     *
     * @param id Id of camera to set up.
     * @param cameraErrorListener Receiver for listening if it couldn't open camera.
     */
    private void setUpRemoteCamera(final CameraId id, final CameraErrorListener cameraErrorListener) {
        // The open runs on a worker thread, but join() blocks the caller until it finishes, so the
        // caller still waits for the open to complete.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                cameraInstance = cameraHelper.openRemoteCamera(id, new CameraErrorListener() {
                    @Override
                    public void onError() {
                        // On a remote open error, a new scan is started before the caller's
                        // listener is told.
                        cameraHelper.getRemoteCameraManager().scan(context,null);
                        if (cameraErrorListener != null)
                            cameraErrorListener.onError();
                    }
                });
            }
        });
        worker.start();

        try {
            worker.join();
        } catch(InterruptedException e) {
            // Interruption is rethrown unchecked. By then the worker may still go on to assign
            // cameraInstance.
            throw new RuntimeException(e);
        }

        // The ready listener fires from a polling thread once the remote camera reports
        // initialized. It runs off the calling thread and is skipped if the instance is released
        // or never opened.
        if (cameraReadyListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Polls every 100 ms with no time limit. A camera that never initializes
                        // keeps this thread alive until it is released and nulled.
                        while (cameraInstance != null && !cameraInstance.isInitialized())
                            Thread.sleep(100);
                        if (cameraInstance != null) {
                            loadParameters();
                            cameraReadyListener.onCameraReady();
                        }
                    } catch(InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Sets up camera and loads its stored settings from preferences.
     *
     * @param id Id of camera to set up.
     */
    private void setUpCamera(CameraId id) {
        // A null instance means the open failed. Parameters are not loaded and the listener is not
        // notified.
        cameraInstance = openCameraInstance(id);

        if (cameraInstance != null) {
            loadParameters();
            cameraInstance.getCameraInfo();

            if (cameraReadyListener != null)
                cameraReadyListener.onCameraReady();
        }
    }

    /**
     * Load camera parameters if previously stored and apply them to the camera instance
     */
    private void loadParameters() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is "<id>.<external>.<parameters class name>", e.g.
        // "0.false.com...AndroidCameraParameters", so each camera and kind keeps separate
        // settings. It must match the key in storeParameters.
        String flatten = prefs.getString(currentCameraId.id + "." + currentCameraId.external + "." + getParametersClassName(), null);
        if(flatten != null) {
            // The cast depends on isExternalCamera() matching the concrete class: AndroidCamera
            // for internal, SonyRemoteCamera for external.
            if(cameraInstance.isExternalCamera() == false) {
                AndroidCameraParameters params = new AndroidCameraParameters(flatten);
                ((AndroidCamera)cameraInstance).setParameters(params);
            } else {
                SonyRemoteCameraParameters params = new SonyRemoteCameraParameters(flatten);
                ((SonyRemoteCamera)cameraInstance).setParameters(params);
            }
        }
    }

    /**
     * Save camera parameters to shared preferences
     */
    @SuppressLint("CommitPrefEdits")
    private void storeParameters() {
        String flatten;
        if(cameraInstance.isExternalCamera() == false) {
            AndroidCameraParameters params = (AndroidCameraParameters) cameraInstance.getParameters();
            flatten = params.flatten();
        } else {
            SonyRemoteCameraParameters params = (SonyRemoteCameraParameters) cameraInstance.getParameters();
            flatten = params.flatten();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so this call blocks on disk I/O. It runs after every zoom
        // and flash change.
        prefs.edit().putString(currentCameraId.id + "." + currentCameraId.external + "." + getParametersClassName(), flatten).commit();
    }

    /**
     * Opens camera with the given id. Returns null if it couldn't be opened.
     */
    private CameraWrapper openCameraInstance(CameraId id) {
        CameraWrapper inst = null;
        try {
            // Only the numeric id is passed, so this path always opens an internal camera.
            inst = cameraHelper.openCamera(id.id);
        } catch (Exception e) {
            Log.e(TAG, "Error opening camera", e);
        }

        return inst;
    }

    /**
     * Helper method to release camera. Can be called from multiple threads.
     */
    private void releaseCamera() {
        if (cameraInstance != null) {
            // The null check is repeated inside the lock because another thread may have released
            // and nulled the field while this one waited.
            synchronized (cameraInstance) {
                if (cameraInstance != null) {
                    try {
                        // The callback and texture are detached before release() so that no frames
                        // are delivered to them during or after release.
                        cameraInstance.setPreviewCallback(null);
                        cameraInstance.setPreviewTexture(null);
                        cameraInstance.release();
                        // The field is nulled only if release completes. After a throw it still
                        // refers to the failed instance.
                        cameraInstance = null;
                    } catch (Throwable err) {
                        Log.e(TAG, "Error during camera release!", err);
                    }
                }
            }
        }
    }

    /**
     * Reference to listener listening on changes on external device orientation
     */
    public void setOnOrientationChangedListener(SonyCameraEventObserver.OnLiveviewChangedListener listener) {
        // The cast to SonyRemoteCamera is valid only while the current id is external. For
        // internal cameras the call does nothing.
        if(currentCameraId.external) {
            SonyRemoteCamera cam = (SonyRemoteCamera)cameraInstance;
            cam.eventObserver.setOnLiveviewChangedListener(listener);
        }
    }

    public CameraWrapper.CameraInfo getCameraInfo() {
        // Unlike the other accessors, this one tolerates a released camera and returns null.
        return cameraInstance != null ? cameraInstance.getCameraInfo() : null;
    }

    public boolean isCameraExternal() {
        return cameraInstance.isExternalCamera();
    }

    public String getFriendlyName(int id) {
        String friendlyName;
        // Facing values other than back or front fall back to the generic camera label.
        switch(cameraHelper.getCameraFacing(id)) {
            case CameraWrapper.CameraInfo.CAMERA_FACING_BACK:
                friendlyName = context.getString(R.string.camera_back_camera);
                break;
            case CameraWrapper.CameraInfo.CAMERA_FACING_FRONT:
                friendlyName = context.getString(R.string.camera_front_camera);
                break;
            default:
                friendlyName = context.getString(R.string.camera_camera);
                break;
        }
        return friendlyName;
    }

    public String getRemoteFriendlyName(int id) {
        return cameraHelper.getRemoteCameraManager().getDevice(id).getFriendlyName();
    }

    public String getRemoteURL(int id) {
        return cameraHelper.getRemoteCameraManager().getDevice(id).getDDUrl();
    }

    public String getParametersClassName() {
        return getCurrentCameraId().external ?
                SonyRemoteCameraParameters.class.getName() : AndroidCameraParameters.class.getName();
    }

    public boolean isCameraReleased() {
        return cameraInstance == null;
    }
}
