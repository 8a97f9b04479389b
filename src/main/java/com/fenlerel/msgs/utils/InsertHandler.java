/*
 * Starts the system gallery picker or a camera capture through the activity's
 * startActivityForResult, then turns the returned result into an image URI for a Listener. The
 * camera's target path is kept in destination, and saveInstance and the constructor's bundle carry
 * it across activity recreation. The owning activity must forward its activity results to
 * handleResult. A result that arrives before setListener is held as a single pending task and
 * delivered when a listener is set.
 */
package com.fenlerel.msgs.utils;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.system.error.NonFatalException;

import java.io.File;
import java.util.UUID;

/**
 * This handles dispatching gallery and camera insertion requests, receiving the
 * result and passing it to the registered listener.
 */
public class InsertHandler {

    /**
     * The request codes let handleResult tell the two launches apart.
     */
    public static final int REQUEST_CODE_GALLERY = 2;

    public static final int REQUEST_CODE_PHOTO = 1;

    public static final String BUNDLEKEY = InsertHandler.class.getSimpleName();

    // Listener
    public interface Listener {
        void onInsert(Uri imageUri, String imageSource, boolean sourceAutoDelete);
    }

    // Task
    private class InsertTask {

        Uri uri;

        String name;

        boolean deleteAfter;

        /**
         * The name is null for gallery picks and empty for camera shots. deleteAfter is true only
         * for camera shots.
         */
        private InsertTask(Uri uri, String name, boolean deleteAfter) {
            this.uri = uri;
            this.name = name;
            this.deleteAfter = deleteAfter;
        }
    }

    /** pending action */
    private InsertTask pending;

    /** The parent activity */
    private Activity activity;

    /** for transferring camera uri data */
    private String destination;

    /** Listener */
    private Listener listener;

    public InsertHandler(Activity act, Bundle bundle) {
        this.activity = act;
        // This restores the camera target path saved by saveInstance, so a capture started before
        // recreation can still be resolved.
        this.destination = bundle == null || !bundle.containsKey(BUNDLEKEY) ? null : bundle.getString(BUNDLEKEY);
    }

    public synchronized void requestInsertFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.action_insert_gallery_image_chooser_title)), REQUEST_CODE_GALLERY);
    }

    public synchronized void requestInsertFromCamera() {
        // With no camera, only a toast is shown; no activity starts and destination is left
        // unchanged.
        if (Camera.getNumberOfCameras() == 0) {
            Toast.makeText(activity, activity.getString(R.string.action_capture_err_no_camera_found), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // buildPhotoUri also stores the file path in destination before the camera starts.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, buildPhotoUri());
            activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
        }
    }

    /**
	 * saves the state to given bundle
	 */
    public synchronized void saveInstance(Bundle bundle) {
        // Nothing is written when no capture is in progress.
        if (destination != null)
            bundle.putString(BUNDLEKEY, destination);
    }

    /**
	 * must pass the activity results to InsertHandler so the image is delivered
	 * to the listener
	 */
    public synchronized boolean handleResult(int requestCode, int resultCode, Intent data) {
        // The result is true only for RESULT_OK with one of the two request codes. Cancelled
        // results and other codes return false, leaving them for the caller. The gallery branch
        // reads data.getData() directly, so it needs a non-null intent.
        boolean actionPerformed = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY) {
                postOrSave(new InsertTask(data.getData(), null, false));
                actionPerformed = true;
            } else if (requestCode == REQUEST_CODE_PHOTO) {
                postOrSave(new InsertTask(resolvePhotoUri(data), "", true));
                actionPerformed = true;
            }
        }
        return actionPerformed;
    }

    public synchronized void setListener(Listener list) {
        this.listener = list;
        if (pending != null) {
            // A pending task is delivered once and then cleared.
            list.onInsert(pending.uri, pending.name, pending.deleteAfter);
            pending = null;
        }
    }

    private synchronized Uri buildPhotoUri() {

        // The target file has a random UUID name with no extension, in the shared Pictures
        // directory, and is addressed by a file URI.
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Uri uri = Uri.fromFile(new File(directory, UUID.randomUUID().toString() // unique
                                                                                // name.
        ));

        destination = uri.getPath();
        return uri;
    }

    private synchronized Uri resolvePhotoUri(Intent result) {
        Uri uri;
        // A URI in the result intent is preferred. Otherwise the saved path is used and then
        // cleared, so it serves only one result. If neither exists, NonFatalException propagates
        // out of handleResult.
        if (result != null && result.getData() != null)
            uri = result.getData();
        else if (destination != null) {
            uri = Uri.fromFile(new File(destination));
            destination = null;
        } else
            throw new NonFatalException();

        return uri;
    }

    private synchronized void postOrSave(InsertTask task) {
        if (listener == null)
            pending = task;
        else
            listener.onInsert(task.uri, task.name, task.deleteAfter);
    }
}
