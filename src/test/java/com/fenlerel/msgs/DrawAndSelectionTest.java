/*
 * Each test opens a 200x400 all-white PNG in the editor through a share intent, drives it only
 * through toolbar clicks and synthetic touch events, and reads the result back by drawing the
 * picture's layer into a fresh bitmap. The stroke and tap helpers map picture coordinates to
 * screen coordinates with the zoom's world-on-screen matrix, so they rely on the first frame that
 * openAWhitePicture draws to fit the picture. shown collects the visible views of one type depth
 * first. popup always takes the application's latest popup window, so each helper reads the popup
 * opened by the click just before it.
 */
package com.fenlerel.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Region;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlerel.msgs.common.ui.color.OptionColor;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.common.ui.tabs.TabsViewItem;
import com.fenlerel.msgs.editor.editor.Tool;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.toolbars.ToolbarAction;
import com.fenlerel.msgs.editor.tools.ToolColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Drawing with the draw list's brushes, drawing and filling inside a selection, and the tool after an export, through the editor's toolbars. */
@RunWith(RobolectricTestRunner.class)
public class DrawAndSelectionTest {
    /**
     * picture() draws the layer into a bitmap of exactly this size, and the checks walk every
     * pixel of it, so these must match the saved picture.
     */
    private static final int W = 200, H = 400;
    private EditorActivity activity;
    private Editor editor;

    @Before
    public void openAWhitePicture() throws Exception {
        // Uri.fromFile on the app's files directory gives the file URI that the share intent below
        // carries as its stream.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "white.png");
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity = EditorActivityTest.startEditor(new Intent(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
        editor = activity.getEditor();
        // The first frame fits the picture to the editor view.
        editor.draw(new Canvas(Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void eachBrushOfTheDrawListPaintsAStroke() {
        // Seven brushes are each drawn on their own row, y = 30 + 50 * i, which runs from 30 to
        // 330 and stays inside the 400-pixel height.
        int[] brushes = {R.string.tb_brush_name_pencil, R.string.tb_brush_name_inkpen, R.string.tb_brush_name_brushpen,
                R.string.tb_brush_name_crayon, R.string.tb_brush_name_airbrush, R.string.tb_brush_name_watercolor,
                R.string.tb_brush_name_simple};
        for (int i = 0; i < brushes.length; i++) {
            String name = activity.getString(brushes[i]);
            pickFromDrawList(name);
            int y = 30 + 50 * i;
            // The picture is taken before each stroke, so only this brush's changes are compared
            // and earlier strokes don't count.
            Bitmap before = picture();
            stroke(20, y, 180, y);
            Bitmap after = picture();
            // Counts the changed pixels on the stroke's own row; the stroke runs from x = 20 to
            // 180, 160 pixels, so more than 100 means most of it was painted.
            int along = 0;
            for (int px = 0; px < W; px++) {
                for (int py = 0; py < H; py++) {
                    boolean changed = before.getPixel(px, py) != after.getPixel(px, py);
                    if (py == y && changed) {
                        along++;
                    }
                    // Any change 25 or more rows away from the stroke fails, e.g. for y = 30 a
                    // change at row 55.
                    assertTrue(name + " painted off its stroke at " + px + "," + py, !changed || Math.abs(py - y) < 25);
                }
            }
            assertTrue(name + " painted nothing along its stroke", along > 100);
        }
    }

    @Test
    public void aStrokeAcrossASelectionPaintsOnlyInsideIt() {
        // The selection is the rectangle dragged from (50, 60) to (150, 160).
        Region selection = selectRectangle();
        // The brush is picked after the selection exists, so the stroke is drawn while the
        // selection is active.
        openToolsMenuItem(R.id.select_brush);
        pickFromDrawList(activity.getString(R.string.tb_brush_name_simple));
        // The stroke runs from x = 10 to 190 at y = 100, so it starts and ends outside the
        // selection and crosses it.
        stroke(10, 100, 190, 100);

        Bitmap after = picture();
        // The middle of the stroke lies inside the selection and must be painted, so the test
        // can't pass by painting nothing at all.
        assertNotEquals(Color.WHITE, after.getPixel(100, 100));
        for (int px = 0; px < W; px++) {
            for (int py = 0; py < H; py++) {
                if (!selection.contains(px, py)) {
                    assertEquals("painted outside the selection at " + px + "," + py, Color.WHITE, after.getPixel(px, py));
                }
            }
        }
    }

    @Test
    public void fillWithASelectionFillsOnlyTheSelection() {
        Region selection = selectRectangle();
        ToolbarAction fill = null;
        // Picks the fill action out of the shown options by the drawable resource its image was
        // created from; the last match wins.
        for (ToolbarAction action : shown(activity.findViewById(R.id.options_container), ToolbarAction.class, new ArrayList<ToolbarAction>())) {
            if (shadowOf(action.getImageView().getDrawable()).getCreatedFromResId() == R.drawable.clipper_fill) {
                fill = action;
            }
        }
        // Each click is followed by idling the main looper so the work it posts has run before the
        // next step; done then confirms the fill.
        fill.getImageView().performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();

        Bitmap after = picture();
        for (int px = 0; px < W; px++) {
            for (int py = 0; py < H; py++) {
                // A pixel must differ from white exactly when it lies in the selection, which
                // checks both that the whole selection was filled and that nothing outside it was.
                assertEquals(px + "," + py, selection.contains(px, py), after.getPixel(px, py) != Color.WHITE);
            }
        }
    }

    @Test
    public void anEyedropperTapOffThePictureReopensTheColourPopup() {
        openToolsMenuItem(R.id.select_brush);
        // The first shown colour option opens the colour popup.
        shown(activity.findViewById(R.id.options_container), OptionColor.class, new ArrayList<OptionColor>()).get(0).performClick();
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TabsViewItem) colours.getContentView().findViewById(R.id.tab_advanced)).getTabTitle().performClick();
        // Kept to check that the very same tool object is active again after the eyedropper tap.
        Tool brush = editor.getToolsController().getTool();
        colours.getContentView().findViewById(R.id.btn_eyedropper).performClick();
        assertFalse(colours.isShowing());
        assertTrue(editor.getToolsController().getTool() instanceof ToolColorPicker);

        // A tap halfway between the view's left edge and the picture's, level with the picture's middle.
        float[] p = {0, H / 2};
        // Maps the picture's left edge at half height to the screen; if it lands at x of 2 or less
        // there is no strip left of the picture to tap and the test stops here.
        editor.getZoom().getWorldOnScreen().mapPoints(p);
        assertTrue("the picture fills the view's width", p[0] > 2);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0] / 2, p[1], 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0] / 2, p[1], 0));
        ShadowLooper.idleMainLooper();

        assertTrue("the colour popup did not reopen", colours.isShowing());
        assertSame(brush, editor.getToolsController().getTool());
    }

    @Test
    public void afterAnExportTheTransformToolStillTakesADrag() throws Exception {
        // The transform tool is active while the export runs.
        openToolsMenuItem(R.id.select_transform);
        activity.findViewById(R.id.main_overflow_btn).performClick();
        tapRow(popup(), activity.getString(R.string.action_export));
        AlertDialog exportAs = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the export dialog starts the export.
        exportAs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The export runs in the background behind a spinner; the dialog that tells where it went follows.
        for (int i = 0; i < 250 && (ShadowAlertDialog.getLatestAlertDialog() == exportAs
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            // At most 250 rounds of 20 ms, about 5 seconds: sleeping lets the background export
            // run and idling lets its posted result dialog appear; the loop ends early once the
            // latest dialog is neither the export dialog nor a spinner.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // These two checks fail if the wait ran out before the result dialog appeared.
        assertNotSame(exportAs, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        stroke(100, 200, 100, 300);
        // isLocked is what this test takes as the sign that the vertical drag reached the
        // transform tool.
        assertTrue("the transform tool did not take the drag", editor.isLocked());
    }

    /** Drags a rectangle with the Select tool, from the phone action bar's tools menu. */
    private Region selectRectangle() {
        openToolsMenuItem(R.id.select_clipper);
        stroke(50, 60, 150, 160);
        // The selection is read back and checked at three picture points: (100, 100) inside, (30,
        // 100) left of it and (100, 200) below it.
        Region selection = editor.getProjectContext().getRegionClipperOnly();
        assertNotNull(selection);
        assertTrue(selection.contains(100, 100) && !selection.contains(30, 100) && !selection.contains(100, 200));
        return selection;
    }

    private void openToolsMenuItem(int id) {
        // The tools button opens a popup menu, and popup() then returns that menu.
        activity.findViewById(R.id.tools).performClick();
        popup().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the draw toolbar's tool list and taps the row with this title. */
    private void pickFromDrawList(String title) {
        // The first shown list option in the options container is taken as the draw toolbar's tool
        // list.
        shown(activity.findViewById(R.id.options_container), OptionSelectFromList.class, new ArrayList<OptionSelectFromList>())
                .get(0).performClick();
        tapRow(popup(), title);
    }

    /** Taps the popup's row with this title. */
    private static void tapRow(View popup, String title) {
        View row = null;
        for (TextView text : shown(popup, TextView.class, new ArrayList<TextView>())) {
            // contentEquals compares the text as a CharSequence, so styled text matches too; when
            // several rows match, the last one wins.
            if (title.contentEquals(text.getText())) {
                row = text;
            }
        }
        // Climbs from the matching text view to the nearest ancestor with a click listener, since
        // the row, not its text, may take the click.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static <T extends View> List<T> shown(View root, Class<T> type, List<T> found) {
        // isShown is true only when the view and all its ancestors are visible, so hidden options
        // are skipped; the parent is added before its children, so get(0) is the first in layout
        // order.
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        // The instanceof test sits in the loop condition, so a plain view walks no children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            shown(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /** A finger drag on the editor view between two points of the picture, in steps of a few pixels. */
    private void stroke(float x0, float y0, float x1, float y1) {
        Matrix worldOnScreen = editor.getZoom().getWorldOnScreen();
        long down = SystemClock.uptimeMillis();
        int steps = 40;
        // Sends steps + 2 events: i = 0 is the down, 1 to 40 are moves, and i = 41 is the up at
        // the end point because min clamps i to steps; from x = 20 to 180 each step is 4 picture
        // pixels.
        for (int i = 0; i <= steps + 1; i++) {
            float[] p = {x0 + (x1 - x0) * Math.min(i, steps) / steps, y0 + (y1 - y0) * Math.min(i, steps) / steps};
            worldOnScreen.mapPoints(p);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times are 16 ms apart, counted from the down time.
            MotionEvent event = MotionEvent.obtain(down, down + 16 * i, action, p[0], p[1], 0);
            editor.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The picture's layer as it stands. */
    private Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        ((Layer) editor.getProjectContext().getProject().getRoot().getItems().get(0)).getData().draw(new Canvas(picture));
        return picture;
    }
}
