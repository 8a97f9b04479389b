/*
 * Notification callback with one no-argument onError method.
 */
package com.fenlerel.msgs.opengles.camera;

public interface CameraErrorListener {
	public void onError();
}
