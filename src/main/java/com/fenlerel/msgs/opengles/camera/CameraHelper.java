package com.fenlerel.msgs.opengles.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Counts and opens the cameras CameraLoader switches between: the device's own cameras
 * (android.hardware.Camera, ids 0..n-1) and the Sony remote cameras found by the remote camera
 * manager (external ids 0..m-1 index its device list).
 */
public class CameraHelper {
    /**
     * The remote cameras of this helper's loader: CaptureActivity builds a new loader on every
     * resume and connects the last camera again, which then is remote camera 0.
     */
    private final SonyRemoteCameraManager remoteCameraManager = new SonyRemoteCameraManager();

    private Context context;

    public CameraHelper(Context context) {
        this.context = context;
    }

    public SonyRemoteCameraManager getRemoteCameraManager() {
        return remoteCameraManager;
    }

    /**
     * Internal and remote cameras together.
     */
    public int getNumberOfCameras() {
        // The remote count changes with each scan or connection, so this total is not fixed.
        return getNumberOfInternalCameras() + getNumberOfExternalCameras();
    }

    public int getNumberOfInternalCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Remote cameras found by the last scan or connected by URL.
     */
    public int getNumberOfExternalCameras() {
        return remoteCameraManager.getDeviceCount();
    }

    public void discoverRemoteCameras(SonyRemoteCameraManager.ScanListener scanListener) {
        remoteCameraManager.scan(context, scanListener);
    }

    /**
     * Throws when the camera cannot be opened, as Camera.open does.
     */
    public CameraWrapper openCamera(int id) {
        // Valid ids are 0 to getNumberOfInternalCameras() - 1; the id is passed on with the
        // camera.
        return new AndroidCamera(Camera.open(id), id);
    }

    /**
     * The remote camera at the id's index of the found devices; errors of its connection go to the
     * listener.
     */
    public CameraWrapper openRemoteCamera(CameraId id, CameraErrorListener cameraErrorListener) {
        // id.id is an index into the manager's current device list, so it only holds against the
        // list it was taken from.
        return new SonyRemoteCamera(remoteCameraManager.getDevice(id.id), context, cameraErrorListener);
    }

    /**
     * CameraWrapper.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT, the values of
     * Camera.CameraInfo.
     */
    public int getCameraFacing(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Internal ids only; Camera.getCameraInfo knows nothing of the remote cameras.
        Camera.getCameraInfo(id, info);
        return info.facing;
    }
}
