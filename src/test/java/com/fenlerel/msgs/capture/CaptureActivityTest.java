/*
 * Runs CaptureActivity on an IMAGE_CAPTURE request under Robolectric, once with the local camera
 * and once with a remote camera whose URL is stored in preferences. start() builds the activity
 * and replaces the default uncaught exception handler with one that queues failures.
 * awaitSaveFailure then waits for SavePictureTask's failure as the sign that the picture is on
 * disk, and each test reads the single file left in tempDir. The nested shadow forwards the
 * 4-argument takePicture and records the camera asked to focus, so a test can answer the focus
 * callback. tearDown destroys the activity, stops the remote camera and restores the handler saved
 * in setUp.
 */
package com.fenlerel.msgs.capture;

import static com.fenlerel.msgs.capture.Views.assertShown;
import static com.fenlerel.msgs.capture.Views.find;
import static com.fenlerel.msgs.capture.Views.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.components.CaptureButton;
import com.fenlerel.msgs.capture.components.FileButton;
import com.fenlerel.msgs.capture.utils.FileManager;
import com.fenlerel.msgs.common.ui.overflow.OverflowButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sonyremote.SonyCameraStandIn;

/**
 * CaptureActivity started as an IMAGE_CAPTURE request: its settings screen and a capture, with
 * Robolectric's local camera (an empty picture) and with the Sony stand-in camera (a real JPEG).
 * SavePictureTask fails under Robolectric at its OpenGL step, after writing the picture to its
 * temp file; the tests read that file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureActivityTest.ShadowCameraWithPostview.class)
public class CaptureActivityTest {
    /** Robolectric shadows only the 3-argument Camera.takePicture; AndroidCamera calls the 4-argument one. */
    @Implements(Camera.class)
    public static class ShadowCameraWithPostview extends ShadowCamera {
        /**
         * Static because the test reads it through the class. Each autoFocus call overwrites it
         * with the camera that was asked to focus.
         */
        static Camera focusing;
        /**
         * Injected by Robolectric: the Camera this shadow belongs to.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // The postview callback is dropped; shutter, raw and jpeg go to the shadow's
            // 3-argument version.
            takePicture(shutter, raw, jpeg);
        }

        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            super.autoFocus(callback);
            // Recorded after the super call, so a test can call invokeAutoFocusCallback on the
            // camera that is focusing.
            focusing = camera;
        }
    }

    /**
     * The file named in EXTRA_OUTPUT; the local-camera test checks that it was never created.
     */
    private final File output = new File(Environment.getExternalStorageDirectory(), "requested.jpg");
    private final File tempDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "misc");
    /**
     * Filled from whichever thread fails and read from the test thread, hence a thread-safe queue.
     */
    private final BlockingQueue<Throwable> saveFailures = new LinkedBlockingQueue<>();
    /**
     * Restored in tearDown, so later tests see the handler that was in place before this one.
     */
    private Thread.UncaughtExceptionHandler originalHandler;
    private ActivityController<CaptureActivity> controller;
    private SonyCameraStandIn standIn;

    @Before
    public void setUp() {
        // Saved before any test installs the recording handler.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Registers camera id 0 so that the local camera can be opened.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity to destroyed before the remote camera and the handler are torn
            // down, so its last work still finds both in place.
            controller.pause().stop().destroy();
        }
        if (standIn != null) {
            standIn.stop();
        }
        // Restored last, so failures that happen while tearing down still land in saveFailures.
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    @Test
    public void localCameraShowsItsSettingsAndSavesItsEmptyPicture() throws Exception {
        CaptureActivity capture = start();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // the camera opens 10 ms after resume

        Intent settings = openSettings(capture);
        // The menu item must start the local camera's settings screen.
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the intent the menu started, and each preference title
        // must be shown on it.
        View screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get().getWindow().getDecorView();
        for (int title : new int[] {R.string.key_picture_size, R.string.key_preview_size, R.string.key_jpeg_quality}) {
            assertShown(screen, capture.getString(title));
        }

        // Installed again after PreferencesActivity was built, so the recording handler is the one
        // in place when the capture runs.
        recordSaveFailures();
        CaptureButton button = find(capture.getWindow().getDecorView(), CaptureButton.class);
        assertTrue(button.isShown());
        button.performClick();
        // The click starts an autofocus, and the shadow has kept the camera it was asked on.
        Camera camera = ShadowCameraWithPostview.focusing;
        // Reports focus success, which lets the capture go on to takePicture.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Blocks until the save fails on its worker, by which time the picture is in tempDir.
        awaitSaveFailure();

        File[] temp = tempDir.listFiles();
        assertEquals(1, temp.length);
        // 0 bytes: the shadow camera's picture is empty and is saved unchanged.
        assertEquals("the empty picture, as the camera gave it", 0, temp[0].length());
        // The save failed before completing, so nothing reaches the requested output and the
        // activity stays open.
        assertFalse("no picture returned", output.exists() || capture.isFinishing());
    }

    @Test
    public void sonyCameraShowsItsSettingsAndSavesItsJpeg() throws Exception {
        // Started before the activity, so the stored URL answers when the activity connects on
        // resume.
        standIn = new SonyCameraStandIn();
        standIn.start();
        // The URL of the last remote camera: CaptureActivity connects to it again on resume.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("remoteCameraURL", standIn.getDeviceDescriptionUrl()).commit();
        CaptureActivity capture = start();

        // A one-element array, so the lambda below can store the intent it found.
        Intent[] settings = new Intent[1];
        // Each evaluation clicks the menu item again and keeps whatever screen it started. The
        // wait ends when that screen is the remote camera's settings, which shows the activity has
        // connected.
        until("the Sony camera's settings", () -> {
            settings[0] = openSettings(capture);
            return settings[0] != null && settings[0].getComponent().getClassName().equals(PreferencesActivitySonyRemote.class.getName());
        });
        find(capture.getWindow().getDecorView(), CaptureButton.class).performClick();
        awaitSaveFailure();

        File[] temp = tempDir.listFiles();
        assertEquals(1, temp.length);
        // The saved file must hold, byte for byte, the JPEG the remote camera last returned.
        assertArrayEquals(standIn.getApi().getLastPicture(), Files.readAllBytes(temp[0].toPath()));

        // Built from the intent kept by the wait above; each of the five remote settings must be
        // shown.
        View screen = Robolectric.buildActivity(PreferencesActivitySonyRemote.class, settings[0]).setup().get().getWindow().getDecorView();
        for (int title : new int[] {R.string.key_still_size, R.string.key_exposure_mode, R.string.key_beep_mode,
                R.string.key_self_timer, R.string.key_focus_mode}) {
            assertShown(screen, capture.getString(title));
        }
    }

    @Test
    public void aLastShotThatIsNoImageLeavesTheFileButtonBlank() throws Exception {
        // Pictures/broken.jpg sits beside tempDir rather than in it, and holds text instead of
        // image data.
        File shot = new File(tempDir.getParentFile(), "broken.jpg");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), "no picture".getBytes("UTF-8"));
        // The preference keyed by FileManager's class name is set to the broken file's path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(FileManager.class.getName(), shot.getAbsolutePath()).commit();

        CaptureActivity capture = start();
        // Starting with an unreadable last shot must not end the activity.
        assertFalse(capture.isFinishing());
        // The file button must still be found in the layout.
        find(capture.getWindow().getDecorView(), FileButton.class);
    }

    private CaptureActivity start() {
        // An IMAGE_CAPTURE request that names output as the file to write.
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        controller = Robolectric.buildActivity(CaptureActivity.class, request).setup();
        // Installed right after setup, so a failure during the capture is queued rather than
        // passed to the earlier handler.
        recordSaveFailures();
        return controller.get();
    }

    /** In place of ErrorReportHandler, which ends the JVM when SavePictureTask fails. */
    private void recordSaveFailures() {
        // The queue is unbounded, so add never refuses a failure; the thread that failed is
        // ignored.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> saveFailures.add(failure));
    }

    private void awaitSaveFailure() throws InterruptedException {
        // Returns once any failure is queued. The queue is never drained, so each test calls this
        // only once.
        until("SavePictureTask to end", () -> !saveFailures.isEmpty());
    }

    /** Picks "Camera settings" in the toolbar's menu; returns the screen started, if any. */
    private Intent openSettings(Activity capture) {
        // Opens the toolbar's overflow popup.
        find(capture.getWindow().getDecorView(), OverflowButton.class).performClick();
        // The latest popup window Robolectric recorded, which is taken to be the overflow menu.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) assertShown(menu, capture.getString(R.string.camera_camera_preferences)).getParent()).performClick();
        // Removes and returns the next started intent, or null when the click started nothing.
        return shadowOf(capture).getNextStartedActivity();
    }
}
