/*
 * Drives the phone editor's tools through its real toolbar and viewport. chooseTool finds a
 * toolbar button by its icon tag. touch sends MotionEvents at screen coordinates. frame draws the
 * viewport once. pixel maps a screen point back into project space and rasterises the selected
 * layer there. The tests cover the text tool leaving the main loop idle and creating a LayerText,
 * TextEditorDialog reporting an oversized text size once, a brush stroke painted with frames
 * between its moves, and a small selection on a small project keeping its size.
 */
package com.fenlerel.msgs.ui.activities;

import static com.fenlerel.msgs.ui.activities.MainActivityTest.clickPositive;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.idle;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.sideMenuItems;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.startPastTheLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.layers.actions.LayerTextAction;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.views.TextEditorDialog;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.size.Metrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The classic phone editor's tools, chosen from its toolbar and driven by touches on the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ClassicToolsTest {

    /** The toolbar button whose icon carries the title (its tooltip). */
    private static View toolButton(View view, String title) {
        // An ImageView whose tag equals the title marks the button, and its grandparent is
        // returned as the thing to click, so this relies on that nesting. When no icon matches,
        // null is returned.
        if (view instanceof ImageView && title.equals(view.getTag())) {
            return (View) view.getParent().getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = toolButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void chooseTool(MainActivity activity, String title) {
        toolButton(activity.getWindow().getDecorView(), title).performClick();
    }

    /** Draws the editor as a screen frame does. */
    private static void frame(Editor editor) {
        View viewport = editor.getViewport();
        // The drawing goes into a throwaway bitmap the size of the viewport; only the work done by
        // draw counts.
        viewport.draw(new Canvas(Bitmap.createBitmap(viewport.getWidth(), viewport.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A touch at screen point (x, y) of the editor. */
    private static void touch(Editor editor, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are viewport pixels, not project points. A caller that works in project
        // space maps through the zoom first, as the selection test does.
        editor.getViewport().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The colour that the selected layer shows at screen point (x, y). */
    private static int pixel(MainActivity activity, float x, float y) {
        // The inverse of the zoom position matrix turns screen point (x, y) into the project point
        // under it. That point is then translated to the origin of a 1x1 bitmap, as in the tablet
        // test. For example, with a zoom of 2 and no offset, screen (600, 1300) becomes project
        // (300, 650).
        float[] p = {x, y};
        Matrix projectOnScreen = new Matrix();
        activity.getPerspectiveManager().getEditor().getZoom().getPosition().invert(projectOnScreen);
        projectOnScreen.mapPoints(p);
        Bitmap dst = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Matrix worldOnDst = new Matrix();
        worldOnDst.setTranslate(-p[0], -p[1]);
        ProjectContext context = activity.getProjectContext();
        new LayersRasterizer(context).drawLayerData(context.getSelection(), dst, worldOnDst, null, true);
        return dst.getPixel(0, 0);
    }

    @Test
    public void theTextToolLetsTheMainLoopIdleAndPlacesAText() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        Editor editor = activity.getPerspectiveManager().getEditor();
        // A frame is drawn before the text tool is chosen, so the tap below lands on a fitted
        // project.
        frame(editor);
        idle(5);

        chooseTool(activity, "Text");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time, capped at 200, so a tool switch that keeps reposting work fails
        // the isIdle check instead of hanging the test.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertSame(editor.getDetectorsSet().getTextTool(), editor.getTool());

        // A tap at screen (600, 1300), which the text tool answers with its input dialog.
        touch(editor, MotionEvent.ACTION_DOWN, 600, 1300);
        touch(editor, MotionEvent.ACTION_UP, 600, 1300);
        idle(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);

        Layer text = activity.getProjectContext().getSelection();
        assertTrue(text instanceof LayerText);
        assertEquals("Hello", ((LayerText) text).getAction().getText());
    }

    @Test
    public void theTextDialogsOkHandsOnTheTextOnceAtItsSizeAboveTheBar() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        Editor editor = activity.getPerspectiveManager().getEditor();
        // Built as the text tool builds it for a new text, at a size above the size bar's 300.
        LayerTextAction action = new LayerTextAction(new Matrix(), null, "", SerializablePaint.text(Color.BLACK, 400, 0),
                Layout.Alignment.ALIGN_NORMAL, new RectF(10, 10, 10, 10), editor.getSettings().getFont());
        // Records each callback as "text:size" or as "cancel", so the assertion sees both how many
        // calls came and what they carried.
        final List<String> got = new ArrayList<String>();
        new TextEditorDialog(activity, action, new TextEditorDialog.EditTextListener() {
            public void onText(String text, SerializableFont font, int fontSize) {
                got.add(text + ":" + fontSize);
            }

            public void onCancel() {
                got.add("cancel");
            }
        }).show();
        idle(2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);

        // Exactly one onText call, carrying size 400: the size is not brought down to the bar's
        // 300, and no second callback or cancel follows.
        assertEquals("[Hello:400]", got.toString());
    }

    @Test
    public void aStrokeDrawnWithTheMainLoopRunningBetweenMovesPaintsToTheFinger() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        Editor editor = activity.getPerspectiveManager().getEditor();
        chooseTool(activity, "Draw");
        idle(5);

        // Each move comes after a turn of the main loop and a frame; the first frame fits the
        // project into the editor.
        touch(editor, MotionEvent.ACTION_DOWN, 300, 1300);
        // Moves at x 400, 500, 600 and 700 along y 1300, each one after a single idle pass and a
        // frame.
        for (int x = 400; x <= 700; x += 100) {
            idle(1);
            frame(editor);
            touch(editor, MotionEvent.ACTION_MOVE, x, 1300);
        }
        touch(editor, MotionEvent.ACTION_UP, 700, 1300);
        idle(5);

        // x 600 lies inside the stroke. x 695 is 5 px short of the last move at 700.
        assertEquals(0xff000000, pixel(activity, 600, 1300));
        // the stroke ends at the finger's last point
        assertEquals(0xff000000, pixel(activity, 695, 1300));
    }

    @Test
    public void aSmallSelectionOnASmallImageIsKept() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        sideMenuItems(activity).get("New project").performClick();
        idle(5);
        // the unsaved default project is discarded, then one of about 200 x 120 px is made (the
        // dialog keeps whole millimetres)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.metrix)).setSelection(Metrix.px.ordinal());
        // The unit is switched to pixels and idled before the sizes are typed, so 200 and 120 are
        // entered in pixels.
        idle(2);
        ((EditText) dialog.findViewById(R.id.width)).setText("200");
        ((EditText) dialog.findViewById(R.id.height)).setText("120");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(40);
        // The editor is read and framed after the new project has loaded, because the corners
        // below are mapped through its zoom.
        Editor editor = activity.getPerspectiveManager().getEditor();
        frame(editor);
        chooseTool(activity, "Selection");
        idle(5);

        // Project corners (20, 20) and (60, 50) make a 40 x 30 box. mapPoints converts them to
        // screen points in place before the drag.
        float[] corners = {20, 20, 60, 50};
        editor.getZoom().getPosition().mapPoints(corners);
        touch(editor, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(editor, MotionEvent.ACTION_MOVE, corners[2], corners[3]);
        touch(editor, MotionEvent.ACTION_UP, corners[2], corners[3]);
        idle(5);

        Project project = activity.getProjectContext().getProject();
        // The project may come out a little under the typed size, so only upper bounds are
        // checked.
        assertTrue(project.getWidth() <= 200 && project.getHeight() <= 120);
        assertNotNull(activity.getProjectContext().getClipper());
        RectF selection = activity.getProjectContext().getClipper().getOuterBounds();
        // A delta of 1 allows for rounding. The selection must keep the dragged 40 x 30 size.
        assertEquals(40, selection.width(), 1);
        assertEquals(30, selection.height(), 1);
    }
}
