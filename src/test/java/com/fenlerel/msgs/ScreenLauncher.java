package com.fenlerel.msgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.msgs.opengles.camera.CameraId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts one screen under Robolectric (the host), prints its views
 * and writes a PNG of it. System properties: screen (the Activity class, HomeActivity by
 * default), action (the intent's action, none by default), extra (a string extra, key=value),
 * output (a file for the intent's MediaStore.EXTRA_OUTPUT), cameraId (the camera a settings
 * screen is for, as CaptureActivity hands it on: N, or N,external for a Wi-Fi camera), qualifiers (the device, a phone by
 * default), png (the output file). The host gets
 * one back camera, as a phone has.
 * Not a test: surefire's name patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ScreenLauncher {

    @Test
    public void start() throws Exception {
        // The device is set before the activity is built, so the screen lays out for it.
        if (!System.getProperty("qualifiers", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        Class<?> screen = Class.forName(System.getProperty("screen", HomeActivity.class.getName()));
        Intent intent = new Intent();
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String extra = System.getProperty("extra", "");
        // The string is split at the first '=': "a=b=c" gives the key "a" and the value "b=c".
        // Without an '=' no extra is added.
        if (extra.contains("=")) {
            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        if (!System.getProperty("output", "").isEmpty()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(System.getProperty("output"))));
        }
        String cameraId = System.getProperty("cameraId", "");
        if (!cameraId.isEmpty()) {
            // "3,external" gives CameraId(3, true) and "0" gives CameraId(0, false); a first part
            // that is not a number throws NumberFormatException.
            intent.putExtra("id", new CameraId(Integer.parseInt(cameraId.split(",")[0]), cameraId.endsWith(",external")));
        }
        // Camera 0, facing back, is registered before the activity is built, so the screen finds
        // it as it starts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Boolean.getBoolean is true only for -Daccept=true. Without it, an agreement shown stays
        // open in the print and the picture.
        if (dialog instanceof AlertDialog && dialog.isShowing() && Boolean.getBoolean("accept")) {
            // -Daccept: the licence agreement's Accept, pressed as a user would
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Read again, since pressing Accept may close the dialog or open another.
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "");
        }
        // The PNG holds the activity's window only; a dialog on top is printed but not drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png"));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    private static void idle() throws InterruptedException {
        // 20 rounds of 100 ms, 2 s in all, for background work to post its results to the main
        // looper.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    private static void print(View view, String indent) {
        // Gone views are skipped along with their children; invisible ones are printed and marked.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id (View.NO_ID is -1) print none; an id with no resource entry name
        // prints as its number.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
