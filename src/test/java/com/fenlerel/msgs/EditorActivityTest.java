/*
 * Drives EditorActivity through Robolectric from each way it can be started: a new-project action,
 * a shared PNG, an exported mspp file, a classic project folder, an image request from another
 * app, and a saved project picked in HomeActivity's grid. startEditor builds and resumes the
 * activity and answers the licence dialog if one is showing. It then lets waitForEditor pump the
 * main looper until getEditor() returns non-null. share and write put the input files on disk
 * before the intent is built, and each test then checks the project through the Editor.
 * acceptLicenceIfShown and startEditor are public static and keep no state.
 */
package com.fenlerel.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.fenlerel.msgs.capture.Views;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.model.ProjectParams;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Runs after every test and blocks in CrashHandlerReset.awaitBackgroundWork before the next
     * test starts; an interrupt while waiting fails the test.
     */
    @After
    public void letTheGridsLoadsEnd() throws InterruptedException {
        CrashHandlerReset.awaitBackgroundWork();
    }

    /** Accepts the licence agreement, as a user would, where the start shows it. */
    public static boolean acceptLicenceIfShown() {
        // This is the latest dialog Robolectric recorded in this test. It may be an older one that
        // is already dismissed, or null if none was built.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing showing means no licence is pending, so the caller goes on without a click. The
        // false return lets a test tell the two cases apart, as the shared-image test does with
        // assertTrue.
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.license_agreement_title),
                shadowOf(dialog).getTitle().toString());
        // The positive button accepts the licence; only after this may the activity go on to build
        // its editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return true;
    }

    public static EditorActivity startEditor(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // any licence dialog is already up when the next line looks for it.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        acceptLicenceIfShown();
        return waitForEditor(activity);
    }

    private static EditorActivity waitForEditor(EditorActivity activity) throws InterruptedException {
        // Polls at most 100 times with a 20 ms sleep, about 2 s in all, because getEditor() can
        // stay null until posted work has run. If it is still null after that, the activity is
        // returned anyway and the caller's assertions fail.
        for (int i = 0; i < 100 && activity.getEditor() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle, so work posted while the editor appeared has run before the caller
        // inspects it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void newProjectActionOpensABlankProjectOnTheCanvas() throws Exception {
        EditorActivity activity = startEditor(new Intent(ProjectParams.INTENT_ACTION_NEW));

        Editor editor = activity.getEditor();
        assertNotNull(editor);
        // The editor view must be the first child placed in editor_container.
        assertSame(editor, ((android.view.ViewGroup) activity.findViewById(R.id.editor_container)).getChildAt(0));
        assertEquals(Editor.getPreferedProjectSize(activity), editor.getProjectSize());
        // A new project holds exactly one item in its root.
        assertEquals(1, editor.getProjectContext().getProject().getRoot().getItems().size());
    }

    @Test
    public void aSharedImageBecomesTheProjectsLayer() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, share("shared.png", 40, 30)).setup().get();
        // Runs pending main-thread work first, so the null below reflects the unanswered licence
        // rather than queued tasks.
        ShadowLooper.idleMainLooper();
        // With a shared image, the editor is not built until the licence is accepted.
        assertNull(activity.getEditor());
        assertTrue(acceptLicenceIfShown());
        waitForEditor(activity);

        Editor editor = activity.getEditor();
        assertEquals(new Size(40, 30), editor.getProjectSize());
        assertEquals(1, editor.getProjectContext().getProject().getRoot().getItems().size());
    }

    @Test
    public void aSharedImageWiderThanTheLimitIsScaledIntoTheProject() throws Exception {
        // 2049 px wide: over the 2048 px limit, and its last column is a tile of its own.
        EditorActivity activity = startEditor(share("wide.png", 2049, 16));

        Editor editor = activity.getEditor();
        assertNotNull("the shared image did not open", editor);
        // 2049 px wide in, 2048 px project width out: the image is scaled down to the limit rather
        // than refused, and it still becomes one layer.
        assertEquals(2048, editor.getProjectSize().width());
        assertEquals(1, editor.getProjectContext().getProject().getRoot().getItems().size());
    }

    @Test
    public void anExportedMsppOpensAsThatProjectNotAsAnImage() throws Exception {
        EditorActivity first = startEditor(new Intent(ProjectParams.INTENT_ACTION_NEW));
        // Idles after the resize, so its posted work lands before the export reads the project.
        first.getEditor().resizeProject(300, 120);
        ShadowLooper.idleMainLooper();
        File mspp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.mspp");
        first.getEditor().getOutputController().exportMspp(mspp);

        // The exported file, opened by ACTION_VIEW, must restore the 300 x 120 project rather than
        // open at some other size.
        EditorActivity second = startEditor(new Intent(Intent.ACTION_VIEW, Uri.fromFile(mspp)));
        assertEquals(new Size(300, 120), second.getEditor().getProjectSize());
    }

    @Test
    public void aClassicProjectWhoseMaskHasNoFillColourOpensWithItsMask() throws Exception {
        // A version 1 project as the classic editor stored it: the project, its data and resource
        // tables, and an 8 x 8 resource of raw ARGB pixels. The mask was saved without bufferFill.
        File dir = new File(new StorageOptions(RuntimeEnvironment.getApplication()).getWritableRoots().get(0).getProjectsRoot(), "Old");
        FileUtils.assertDirectory(dir);
        // One background action that draws resource px through an identity 3 x 3 matrix. The same
        // action fills both the layer and its mask.
        String pixels = "{\"type\":\"background\",\"resource\":\"px\",\"position\":[1,0,0,0,1,0,0,0,1]}";
        write(new File(dir, "project"), "{\"version\":1,\"width\":8,\"height\":8,\"root\":{\"type\":\"group\",\"id\":\"g\","
                + "\"layers\":[{\"type\":\"image\",\"id\":\"l\",\"name\":\"Layer\",\"isVisible\":true,\"alpha\":100,"
                + "\"blendMode\":\"norm\",\"position\":[1,0,0,0,1,0,0,0,1],\"actions\":[" + pixels + "],"
                + "\"pixelMask\":{\"enabled\":true,\"position\":[1,0,0,0,1,0,0,0,1],\"actions\":[" + pixels + "]}}]}}");
        write(new File(dir, "data"), "{\"paints\":{},\"paths\":{},\"regions\":{}}");
        write(new File(dir, "resources"), "[{\"id\":\"px\",\"width\":8,\"height\":8}]");
        // 8 x 8 pixels at 4 bytes each gives 256 bytes, all 0xff.
        byte[] white = new byte[8 * 8 * 4];
        Arrays.fill(white, (byte) 0xff);
        Files.write(new File(dir, "px").toPath(), white);

        // What the home grid sends for a project tile.
        EditorActivity activity = startEditor(new Intent(ProjectParams.INTENT_ACTION_OPEN)
                .putExtra(ProjectParams.INTENT_EXTRA_PROJECT_PATH, dir.getAbsolutePath()));

        assertNotNull("the project did not open", activity.getEditor());
        // The root holds only the one image layer written above, so item 0 is that layer.
        Layer layer = (Layer) activity.getEditor().getProjectContext().getProject().getRoot().getItems().get(0);
        assertNotNull(layer.getMask());
        // black, as the classic editor fills a mask without a colour: the mask reveals
        assertEquals(Mask.Type.revealing, layer.getMask().getType());
    }

    @Test
    public void aLayersThumbnailShowsTheWholeLayer() throws Exception {
        EditorActivity activity = startEditor(share("big.png", 400, 300));
        Editor editor = activity.getEditor();
        // As a layer row shows it: the project's 400 x 300 drawn into 40 x 30.
        Drawable thumbnail = editor.getDataDrawable(editor.getProjectContext().getProject().getRoot().getItems().get(0).getId());
        // The bounds are one tenth of the layer on each side.
        thumbnail.setBounds(0, 0, 40, 30);
        Bitmap shown = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(shown));
        // (35, 25) lies in the last eighth of the width and the last sixth of the height. It is
        // red only if the whole 400 x 300 layer is scaled into the 40 x 30 bounds; a drawing that
        // covers less leaves it transparent.
        assertEquals(Color.RED, shown.getPixel(35, 25));
    }

    @Test
    public void anImageAskedForByAnotherAppGoesBackAsContent() throws Exception {
        EditorActivity activity = startEditor(new Intent(Intent.ACTION_GET_CONTENT));
        Size size = activity.getEditor().getProjectSize();
        // Back on a GET_CONTENT request opens the export dialog rather than leaving at once.
        activity.onBackPressed();
        AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
        // The name typed into the EditText that Views.find returns from the dialog becomes the
        // exported file's name. The idle lets the dialog react before OK is clicked.
        Views.find(export.getWindow().getDecorView(), EditText.class).setText("returned.png");
        ShadowLooper.idleMainLooper();
        export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The export ends by finishing the activity; the loop polls up to 100 times at 20 ms each.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        // The result must be a content Uri, not a file Uri.
        Uri returned = shadowOf(activity).getResultIntent().getData();
        assertEquals("content", returned.getScheme());
        // Decoding the returned stream shows the image was written, and its width must match the
        // project's.
        assertEquals(size.width(), BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(returned)).getWidth());
    }

    @Test
    public void aNonFatalErrorOnAWorkerThreadShowsTheReport() throws Exception {
        startEditor(new Intent(ProjectParams.INTENT_ACTION_NEW));
        // The exception is thrown on a plain thread, not the main looper, so it goes to the
        // default uncaught exception handler, which the test expects the editor to have set.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new NonFatalException(new IOException("disk full"));
            }
        });
        worker.start();
        // join waits until the worker has died, so the handler has run before the main looper is
        // idled.
        worker.join();
        // Runs whatever the handler posted to the main thread, including showing the report
        // dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(report.isShowing());
        // The report is recognised by the error view's title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_view_title), shadowOf(report).getTitle().toString());
    }

    /** What another app sends to share a red PNG of this size. */
    private static Intent share(String name, int width, int height) throws IOException {
        // Written to the app's files directory; a name that is used again overwrites the earlier
        // file.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(image);
        // PNG is lossless, so compress ignores the quality of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A file Uri in EXTRA_STREAM with type image/png, in the shape of a send from another app.
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
    }

    private static void write(File file, String text) throws IOException {
        // Replaces any existing file with the UTF-8 bytes of text.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void aSavedProjectInTheHomeGridOpensInTheEditor() throws Exception {
        EditorActivity first = startEditor(new Intent(ProjectParams.INTENT_ACTION_NEW));
        // The test needs at least one writable root; get(0) throws if the list is empty.
        File saved = new File(new StorageOptions(first).getWritableRoots().get(0).getProjectsRoot(), "Trip");
        // What the Save As dialog's listener does with the chosen name and storage.
        FileUtils.assertDirectory(saved);
        first.getEditor().getOutputController().saveAs(saved);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No dialog may be showing once HomeActivity is set up: the licence answered in
        // startEditor is not asked again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        GridView grid = null;
        // The grid fills in the background, so the loop makes up to 50 tries at 20 ms each. It
        // stops once the grid holds at least two tiles: the gallery tile and the saved project.
        for (int i = 0; i < 50 && (grid == null || grid.getCount() < 2); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            grid = (GridView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        }
        // The gallery tile comes first, then the projects.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The click must start the editor with the open action; getNextStartedActivity takes that
        // intent off Robolectric's queue.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectParams.INTENT_ACTION_OPEN, open.getAction());

        EditorActivity second = startEditor(open);
        // The reopened editor must work on the very folder saved above.
        assertEquals(saved, second.getEditor().getOutputController().getRealDirectory());
    }
}
