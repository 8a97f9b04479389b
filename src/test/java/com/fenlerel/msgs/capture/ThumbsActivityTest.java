/*
 * Runs ThumbsActivity in single-pick mode on a folder holding one JPEG and one text file, and
 * waits on the main looper until the singular photo count is shown and the background thumbnail
 * work has gone idle. It then taps the only grid cell and checks that the activity's result
 * carries that photo's absolute path. The test expects the text file to be left out, because
 * exactly one grid cell and the one-photo string must appear. The default uncaught-exception
 * handler is saved when the test object is built and put back after each test.
 */
package com.fenlerel.msgs.capture;

import static com.fenlerel.msgs.capture.Views.assertShown;
import static com.fenlerel.msgs.capture.Views.find;
import static com.fenlerel.msgs.capture.Views.shownText;
import static com.fenlerel.msgs.capture.Views.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import com.fenlerel.msgs.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ThumbsActivityTest {
    /**
     * Captured when the test object is built, before the activity starts, so tearDown restores the
     * handler that was there before the run.
     */
    private final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler); // ThumbsActivity installs ErrorReportHandler
    }

    @Test
    public void showsThePhotosOfTheFolderAndReturnsTheOneTapped() throws Exception {
        // The activity is pointed at this folder through the PATH extra below.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PhotoSuite");
        folder.mkdirs();
        File photo = new File(folder, "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40x30 bitmap encoded as a real JPEG, so the file decodes as an image and is
            // not only named like one.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty file that is not an image; the single grid cell asserted below shows it must
        // not be listed.
        new File(folder, "notes.txt").createNewFile();
        // The host's native graphics must first decode on the main thread; the first decode on a
        // pool thread can abort the run.
        BitmapFactory.decodeFile(photo.getPath());

        // As CaptureActivity's file button starts it for an IMAGE_CAPTURE request.
        Intent pick = new Intent().putExtra(ThumbsActivity.MULTIPLE, false).putExtra(ThumbsActivity.PATH, folder.getPath());
        ThumbsActivity thumbs = Robolectric.buildActivity(ThumbsActivity.class, pick).setup().get();
        View screen = thumbs.getWindow().getDecorView();
        // until idles the main looper every 50 ms for up to 30 s; it stops once the one-photo
        // count string is shown.
        until("the folder's photos", () -> shownText(screen, thumbs.getString(R.string.camera_num_photos_one)) != null);

        assertShown(screen, thumbs.getString(R.string.app_camera_name));
        assertNull(shownText(screen, thumbs.getString(R.string.camera_no_photos_found)));
        GridView grid = find(screen, GridView.class);
        // One cell: only shot.jpg, not notes.txt.
        assertEquals(1, grid.getChildCount());

        // The thumbnail loads in the background; the test ends only once it is in.
        until("the thumbnail", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);

        // With MULTIPLE false, the test expects one tap to set the result at once.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(thumbs).getResultCode());
        // FILES is an array even for a single pick: here one element, the absolute path.
        assertArrayEquals(new String[] {photo.getAbsolutePath()}, shadowOf(thumbs).getResultIntent().getStringArrayExtra(ThumbsActivity.FILES));
    }
}
