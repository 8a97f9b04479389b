package com.fenlerel.msgs.capture;

import static com.fenlerel.msgs.capture.Views.assertShown;
import static com.fenlerel.msgs.capture.Views.find;
import static com.fenlerel.msgs.capture.Views.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.components.CameraView;
import com.fenlerel.msgs.capture.components.TopToolbar;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import sonyremote.SonyCameraStandIn;

/**
 * CaptureActivity runs the preview of each camera it opens, with no flash tap: the host's back
 * camera (Robolectric's) and the Sony stand-in, whose liveview frames reach the preview texture.
 * A focus mode picked in the Sony camera's settings reaches the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPreviewTest.ShadowOpenedCamera.class)
public class CameraPreviewTest {
    /** Keeps the camera the app opened last. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static and never cleared: a test must read it only after its own activity has opened a
         * camera, or it sees the previous test's camera.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            // Goes through ShadowCamera.open so the shadow's camera behaves as usual; only the
            // returned camera is kept.
            return opened = ShadowCamera.open(id);
        }
    }

    private ActivityController<CaptureActivity> controller;
    private SonyCameraStandIn standIn;

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        if (standIn != null) {
            standIn.stop();
        }
        // The static flag is turned on by a test through the menu; it is reset so the next test
        // starts with remote cameras off.
        CameraTargetConfig.sonyRemoteCameraEnabled = false;
    }

    @Test
    public void backCameraPreviewRunsOnceOpened() {
        start();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // the camera opens 10 ms after resume
        assertTrue(shadowOf(ShadowOpenedCamera.opened).isPreviewing());
    }

    @Test
    public void sonyLiveviewAtStartAndPreviewAfterEachSwitch() throws Exception {
        CaptureActivity capture = startWithSonyCamera();
        untilLiveviewFrame(capture);

        // Remote cameras on, in the toolbar's menu: the camera list offers the Wi-Fi cameras.
        find(capture.getWindow().getDecorView(), OverflowButton.class).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.enable_camera).performClick();
        pickCamera(capture, 0); // the back camera
        assertTrue(shadowOf(ShadowOpenedCamera.opened).isPreviewing());

        pickCamera(capture, 1); // the Sony camera again
        untilLiveviewFrame(capture);
    }

    @Test
    public void focusModeChosenInSonySettingsReachesTheCamera() throws Exception {
        CaptureActivity capture = startWithSonyCamera();
        Intent[] settings = new Intent[1];
        until("the Sony camera's settings", () -> {
            find(capture.getWindow().getDecorView(), OverflowButton.class).performClick();
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((View) assertShown(menu, capture.getString(R.string.camera_camera_preferences)).getParent()).performClick();
            settings[0] = shadowOf(capture).getNextStartedActivity();
            return settings[0] != null && settings[0].getComponent().getClassName().equals(PreferencesActivitySonyRemote.class.getName());
        });
        // Paused as if the settings screen covered the capture screen; the resume below opens the
        // camera again.
        controller.pause();

        PreferenceActivity screen = Robolectric.buildActivity(PreferencesActivitySonyRemote.class, settings[0]).setup().get();
        ListView list = screen.getListView();
        // Picks the focus mode row by its title; its click opens the choice dialog read below.
        for (int i = 0; i < list.getCount(); i++) {
            if (capture.getString(R.string.key_focus_mode).equals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // AF_S, MF
        ShadowLooper.idleMainLooper(); // the dialog closes and stores the choice
        screen.finish();

        controller.resume(); // back from the settings: the camera opens with them
        until("setFocusMode MF", () -> "MF".equals(standIn.getApi().getFocusMode()));
    }

    private CaptureActivity start() {
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        return controller.get();
    }

    /** The Sony camera was the last camera used: CaptureActivity connects to it on resume. */
    private CaptureActivity startWithSonyCamera() throws Exception {
        standIn = new SonyCameraStandIn();
        standIn.start();
        // commit(), not apply(), so the URL is stored before the activity reads it on resume.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("remoteCameraURL", standIn.getDeviceDescriptionUrl()).commit();
        return start();
    }

    /** Taps the switch button and picks the row of the camera list. */
    private static void pickCamera(CaptureActivity capture, int row) {
        find(capture.getWindow().getDecorView(), TopToolbar.class).getBtnSwitchCamera().performClick();
        // The camera list is the latest dialog shown.
        ListView cameras = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        cameras.performItemClick(null, row, row);
    }

    /** A liveview frame has reached the preview texture's pixels. */
    private static void untilLiveviewFrame(CaptureActivity capture) throws Exception {
        until("a liveview frame in the preview", () -> {
            Object texture = find(capture.getWindow().getDecorView(), CameraView.class).getPrimaryRendererTex().getTexResource();
            try {
                // A frame has arrived once the texture's rgba field holds pixels; a texture class
                // without that field counts as no frame, so the wait goes on.
                Field rgba = texture.getClass().getDeclaredField("rgba");
                rgba.setAccessible(true);
                return rgba.get(texture) != null;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        });
    }
}
