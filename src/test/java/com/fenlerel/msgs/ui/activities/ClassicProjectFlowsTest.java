/*
 * Exercises flows of the classic editor's MainActivity on a 411 x 891 dp portrait phone. It uses
 * MainActivityTest's helpers to start past the licence, click dialog buttons and let the main
 * looper run. The private helpers reach each control as a user sees it: side menu entries by
 * label, toolbar buttons by title resource, and layer rows by layer id. Where a tap must go
 * through touch handling, they send real down and up events. Each test starts its own MainActivity
 * and checks project state through getProjectContext() after the UI steps.
 */
package com.fenlerel.msgs.ui.activities;

import static com.fenlerel.msgs.DrawAndSelectionTest.shown;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.clickPositive;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.idle;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.openRecentProjects;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.sideMenuItems;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.startPastTheLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.projects.ProjectItem;
import com.fenlerel.msgs.exceptions.ErrorActivity;
import com.fenlerel.msgs.exceptions.ErrorHandler;
import com.fenlerel.msgs.exceptions.ErrorManager;
import com.fenlerel.msgs.exceptions.ErrorReport;
import com.fenlerel.msgs.size.Metrix;
import com.fenlerel.msgs.ui.adjustments.AdjustmentsRow;
import com.fenlerel.msgs.size.Resolution;
import com.fenlerel.msgs.ui.layers.LayersRow;
import com.fenlerel.msgs.ui.layers.LayersView;
import com.fenlerel.msgs.ui.main.SideMenu;
import com.fenlerel.msgs.ui.project.OpenProjectActivity;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The classic phone editor: an EDIT from another app, the error report, Save as, the export scale dialog, and grouping in the layers panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ClassicProjectFlowsTest {

    /**
     * Clicks the side menu entry with this label, then lets the main looper run through
     * MainActivityTest.idle so its dialog or action can appear.
     */
    private static void clickSideMenu(MainActivity activity, String label) throws InterruptedException {
        sideMenuItems(activity).get(label).performClick();
        idle(5);
    }

    private static void saveAs(MainActivity activity, String menu, String name) throws InterruptedException {
        // The menu entry opens the save dialog, and its name field is filled before OK is clicked.
        clickSideMenu(activity, menu);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) save.findViewById(R.id.name)).setText(name);
        clickPositive();
    }

    /** Opens the new project dialog, discarding the unsaved project. */
    private static AlertDialog newProjectDialog(MainActivity activity) throws InterruptedException {
        clickSideMenu(activity, "New project");
        // Answers the prompt shown for the unsaved project with its neutral button. The latest
        // dialog after that is the new project dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(5);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(View view) throws InterruptedException {
        // Both events share one down time; the up comes 50 ms later at the same point (1, 1)
        // inside the view.
        long now = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent so the view's own touch handling runs, which
        // performClick would skip.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(5);
    }

    /** Taps the shown toolbar button with this title. */
    private static void tapButton(View root, int title) throws InterruptedException {
        // Only shown buttons are searched, and the first whose descriptor title matches is tapped.
        for (HorizontalToolbarButton button : shown(root, HorizontalToolbarButton.class, new ArrayList<HorizontalToolbarButton>())) {
            // Titles are string resource ids, so == compares ids, not text.
            if (button.getDescriptor().getTitle() == title) {
                tap(button);
                return;
            }
        }
        // Fails with the title's text when no shown button carries it.
        throw new AssertionError(root.getResources().getString(title) + " is not shown");
    }

    private static LayersRow row(View panel, Layer layer) {
        for (LayersRow row : shown(panel, LayersRow.class, new ArrayList<LayersRow>())) {
            // Rows are matched by the id of the layer they show.
            if (row.getItemId().equals(layer.getId())) {
                return row;
            }
        }
        throw new AssertionError(layer.getName() + " has no shown row");
    }

    /**
     * Selects just these layers in selection mode, which a touch on a row's thumbnail turns on, and
     * leaves it by the panel's back button. From an empty selection the panel shows its layer tools.
     */
    private static void selectOnly(View panel, Layer... layers) throws InterruptedException {
        // The row's first child is its thumbnail, and touching it turns selection mode on. layers
        // must hold at least one layer.
        tap(((ViewGroup) row(panel, layers[0])).getChildAt(0));
        // Clears whatever the touch selected, so only the given layers end up selected.
        tapButton(panel, R.string.action_select_none);
        for (Layer layer : layers) {
            // Each click on a row in selection mode selects that row's layer.
            row(panel, layer).performClick();
        }
        // Every shown ImageView drawn from ab_apply_small is clicked, which leaves selection mode.
        for (ImageView back : shown(panel, ImageView.class, new ArrayList<ImageView>())) {
            if (back.getDrawable() != null && shadowOf(back.getDrawable()).getCreatedFromResId() == R.drawable.ab_apply_small) {
                back.performClick();
            }
        }
        idle(5);
    }

    @Test
    public void groupingALayerWithOneInsideAGroupKeepsBothInANewGroup() throws Exception {
        // An empty Intent starts the editor on a new project.
        MainActivity activity = startPastTheLicence(new Intent());
        tapButton(activity.getWindow().getDecorView(), R.string.layer_toolbar_btn_show_layers);
        View panel = shown(activity.getWindow().getDecorView(), LayersView.class, new ArrayList<LayersView>()).get(0);
        // Adds three layers. Indices 1 to 3 below are taken to be these three, and index 0 the
        // layer the project began with.
        for (int i = 0; i < 3; i++) {
            tapButton(panel, R.string.action_new_layer);
        }
        LayerGroup root = activity.getProjectContext().getProject().getRoot();
        Layer a = root.getLayers().get(1), b = root.getLayers().get(2), c = root.getLayers().get(3);
        // b and c are grouped first, and the group they land in must be a direct child of root.
        selectOnly(panel, b, c);
        tapButton(panel, R.string.action_group);
        LayerGroup first = b.getParent();
        assertSame(root, first.getParent());

        // a, directly in the root, with b, in the group, opened in the panel by a tap on its row.
        row(panel, first).performClick();
        // a sits in root while b sits inside first, so the selection spans two levels.
        selectOnly(panel, a, b);
        tapButton(panel, R.string.action_group);

        // Both must end up in one group that is new, not first, and that sits in root.
        assertSame(a.getParent(), b.getParent());
        assertNotSame(first, b.getParent());
        assertSame(root, b.getParent().getParent());
        // All three layers must still be reachable from root as the same objects.
        assertSame(a, root.findById(a.getId()));
        assertSame(b, root.findById(b.getId()));
        assertSame(c, root.findById(c.getId()));
    }

    @Test
    public void theLayersSaturationShortcutOpensTheSaturationAdjustment() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        View root = activity.getWindow().getDecorView();
        // The order is fx, then the layers panel, then its saturation shortcut.
        tapButton(root, R.string.layer_toolbar_btn_fx);
        tapButton(root, R.string.layer_toolbar_btn_show_layers);
        tapButton(root, R.string.color_effect_saturation);

        // brightness, contrast, saturation, hue
        List<AdjustmentsRow> rows = shown(root, AdjustmentsRow.class, new ArrayList<AdjustmentsRow>());
        // Index 2 is saturation: it must be the selected row, and the hue row after it must not
        // be.
        assertTrue(rows.get(2).isSelected());
        assertFalse(rows.get(3).isSelected());
    }

    @Test
    public void anEditedPngIsReturnedToTheEditCaller() throws Exception {
        // Outside the app's own data folder, whose files an import refuses.
        File png = new File(Environment.getExternalStorageDirectory(), "shared.png");
        // Creates the external storage folder, which may not exist yet in the test's file system.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // A blank 40 x 30 PNG; only its size is checked later.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // An EDIT with a file Uri and type image/png, in the shape of a request from another app.
        MainActivity activity = startPastTheLicence(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(png), "image/png"));
        idle(20);
        ProjectContext context = activity.getProjectContext();
        assertEquals(40, context.getProject().getWidth());
        // The image must open as a single-layer project of its own width.
        assertEquals(1, context.getProject().getRoot().getLayers().size());

        // Back while editing another app's image asks whether to return it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(5);
        assertEquals(activity.getString(R.string.return_content_dlg_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickPositive(); // Return image: OK
        clickPositive(); // the export dialog: OK

        // The two OK clicks end the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri returned = shadowOf(activity).getResultIntent().getData();
        assertEquals("content", returned.getScheme());
        // The returned content stream must decode to an image 30 px high, the height of the edited
        // PNG.
        assertEquals(30, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(returned)).getHeight());
    }

    @Test
    public void theErrorReportListsItsArtifactsAndSendsTheZip() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        // As the editor's ErrorHandler.uncaughtException builds and shows it, less the process kill.
        ErrorHandler handler = (ErrorHandler) Thread.getDefaultUncaughtExceptionHandler();
        // A report for a made-up failure, carrying the artifacts the handler builds for this
        // activity.
        ErrorReport report = new ErrorReport(new RuntimeException("test"));
        report.getArtifacts().addAll(handler.buildErrorReportArtifacts(activity));
        ErrorManager.showErrActivity(activity, report);
        // showErrActivity starts ErrorActivity; its intent is taken off the queue and used to
        // build that activity.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, shown).setup().get();
        idle(5);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must list one entry per artifact.
        assertEquals(report.getArtifacts().size(), dialog.getListView().getAdapter().getCount());
        clickPositive();
        // The positive button starts an intent that wraps the send intent under EXTRA_INTENT, as a
        // chooser does.
        Intent send = shadowOf(error).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first stream is a file path, and a non-empty file means the zip was written.
        assertTrue(new File(files.get(0).getPath()).length() > 0);
    }

    @Test
    public void afterSaveAsTheOldProjectOpensFromTheBrowser() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        // The first save goes through Save and names the project A.
        saveAs(activity, "Save", "A");
        File a = activity.getProjectContext().getRealDirectory();
        // Save as B moves the editor to the new folder B.
        saveAs(activity, "Save as", "B");
        assertEquals("B", activity.getProjectContext().getRealDirectory().getName());

        OpenProjectActivity open = openRecentProjects(activity);
        ListView list = (ListView) open.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Finds the list entry whose file is A's folder and clicks it.
            if (a.equals(((ProjectItem) list.getAdapter().getItem(i)).getFile())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Robolectric does not deliver the browser's result by itself. The test hands it to the
        // editor together with the intent that started the browser.
        shadowOf(activity).receiveResult(open.getIntent(), shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        idle(40);

        // The editor must now work in A again.
        assertEquals(a, activity.getProjectContext().getRealDirectory());
    }

    @Test
    public void saveAsOfANameEndingInEmptyParenthesesSuggestsANumberedName() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        saveAs(activity, "Save", "Copy of A()");
        clickSideMenu(activity, "Save as");
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name);
        // Empty parentheses are not read as a number, so (1) is appended after them.
        assertEquals("Copy of A()(1)", name.getText().toString());
    }

    @Test
    public void theNewProjectDialogRefusesAZeroWidthAndMakesThePixelsItShows() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        AlertDialog dialog = newProjectDialog(activity);
        ((Spinner) dialog.findViewById(R.id.metrix)).setSelection(Metrix.px.ordinal());
        // Lets the unit change reach the fields before any value is typed.
        idle(2);
        EditText width = (EditText) dialog.findViewById(R.id.width);
        width.setText("0");
        clickPositive();
        // A width of 0 is refused, so the dialog must stay open.
        assertTrue(dialog.isShowing());

        width.setText("1000");
        ((Spinner) dialog.findViewById(R.id.resolution)).setSelection(Resolution.dpi300.ordinal());
        // Changing the resolution to 300 dpi rewrites the px width, so the 1000 typed becomes
        // 2000.
        idle(2);
        assertEquals("2000", width.getText().toString());
        ((EditText) dialog.findViewById(R.id.height)).setText("1000");
        clickPositive();
        // The project is made from the 2000 x 1000 shown, not from the 1000 that was typed.
        assertEquals(2000, activity.getProjectContext().getProject().getWidth());
        assertEquals(1000, activity.getProjectContext().getProject().getHeight());
    }

    @Test
    public void theExportScaleDialogTakesALoneDotAndAnEmptyWidth() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        // A4 height at 150 dpi with a 500 mm width: 2953x1754, over the 2048x2048 export area.
        ((EditText) newProjectDialog(activity).findViewById(R.id.width)).setText("500");
        // OK on the new project dialog with a width of 500 makes the oversized project.
        clickPositive();
        clickSideMenu(activity, "Export");
        // OK on the first export dialog leads on to the scale dialog.
        clickPositive();
        AlertDialog scale = ShadowAlertDialog.getLatestAlertDialog();
        EditText percent = (EditText) scale.findViewById(R.id.percent);
        EditText width = (EditText) scale.findViewById(R.id.width);
        EditText height = (EditText) scale.findViewById(R.id.height);

        // A lone dot has no digits, so it must be reported as an empty percentage and the dialog
        // must stay open.
        percent.setText(".");
        scale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        assertTrue(scale.isShowing());
        assertEquals(activity.getString(R.string.export_dlg_err_percentage_empty), percent.getError().toString());

        // Keeps the height text to check the swap against.
        String h = height.getText().toString();
        width.setText("");
        // Swapping while width is empty must move the height into width and leave height empty,
        // without failing on the empty value.
        scale.findViewById(R.id.swap_wh).performClick();
        assertEquals(h, width.getText().toString());
        assertEquals("", height.getText().toString());
    }
}
