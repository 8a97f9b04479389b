package com.fenlerel.msgs.opengles.camera;

/**
 * Interface which is used in workers to inform listener that camera object
 * is initialized and available for reference.
 */
public interface CameraReadyListener {

    /**
     * Called when camera is initialized and available for reference.
     */
    void onCameraReady();
}
