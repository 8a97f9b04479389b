/*
 * Exercises the tablet editor's tools through synthetic input. start() builds MainActivity,
 * accepts the first dialog and draws one frame; touch() and drag() then map project coordinates to
 * screen coordinates through the editor's zoom matrix and dispatch MotionEvents to the viewport.
 * pixel() reads the selected layer back by rasterising one project point into a 1x1 bitmap. The
 * first frame fits the project, and so sets the matrix that touch() reads. For that reason a frame
 * is drawn before any touch, and again after a new project is made.
 */
package com.fenlerel.msgs.tablet;

import static com.fenlerel.msgs.tablet.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.size.Metrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The classic tablet editor's tools, started from its tool buttons, side nav and export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class TabletToolsTest {

    /**
     * The ten idle passes make the dialog that the click opens the latest one by the time the
     * caller next asks for it.
     */
    private static void click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        idle(10);
    }

    /** Starts the editor past the licence, drawn once as the screen shows it. */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idle(10);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idle(30);
        frame(activity);
        return activity;
    }

    /** Draws the editor as a screen frame does; the first one fits the project. */
    private static void frame(MainActivity activity) throws InterruptedException {
        View viewport = editor(activity).getViewport();
        // The bitmap is the size of the viewport and is thrown away afterwards; only the work that
        // draw does matters.
        viewport.draw(new Canvas(Bitmap.createBitmap(viewport.getWidth(), viewport.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(5);
    }

    private static Editor editor(MainActivity activity) {
        return (Editor) activity.findViewById(R.id.editor);
    }

    /** A touch on the screen point that shows project point (x, y). */
    private static void touch(MainActivity activity, int action, float x, float y) {
        // p starts in project coordinates, and mapPoints rewrites it in place as screen pixels.
        // For example, with a zoom of 2 and no offset, project (300, 400) becomes screen (600,
        // 800).
        float[] p = {x, y};
        editor(activity).getZoom().getPosition().mapPoints(p);
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and the meta state is 0.
        editor(activity).getViewport().dispatchTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
    }

    private static void drag(MainActivity activity, float x1, float y1, float x2, float y2) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
        // The midpoint gives the tool an intermediate sample. A drag from (300, 400) to (700, 400)
        // therefore reports moves at (500, 400) and (700, 400) before the up.
        touch(activity, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(activity, MotionEvent.ACTION_MOVE, x2, y2);
        touch(activity, MotionEvent.ACTION_UP, x2, y2);
        idle(5);
    }

    @Test
    public void theTextToolLetsTheMainLoopIdleAndPlacesAText() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.btnText).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time, capped at 200, and then the looper must be empty. A tool switch
        // that kept reposting work would use up the cap and fail the isIdle check instead of
        // hanging the test.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertSame(editor(activity).getDetectorsSet().getTextTool(), editor(activity).getTool());

        // A down and an up at one point form a tap, and the text tool answers it with its input
        // dialog.
        touch(activity, MotionEvent.ACTION_DOWN, 300, 400);
        touch(activity, MotionEvent.ACTION_UP, 300, 400);
        idle(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("Hello");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // After OK, the selection must be the new text layer, and its action must hold the typed
        // text.
        Layer text = activity.getProjectContext().getSelection();
        assertTrue(text instanceof LayerText);
        assertEquals("Hello", ((LayerText) text).getAction().getText());
    }

    /** The colour that the selected layer shows at project point (x, y). */
    private static int pixel(MainActivity activity, float x, float y) {
        // Translating by (-x, -y) puts project point (x, y) at the bitmap's origin, so the single
        // pixel is that point's colour. For (500, 400) the point lands at (0, 0).
        Bitmap dst = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Matrix worldOnDst = new Matrix();
        worldOnDst.setTranslate(-x, -y);
        ProjectContext context = activity.getProjectContext();
        new LayersRasterizer(context).drawLayerData(context.getSelection(), dst, worldOnDst, null, true);
        return dst.getPixel(0, 0);
    }

    @Test
    public void resetTransformIsOfferedAfterAMoveAndPutsThePixelsBackWhereTheyWerePainted() throws Throwable {
        MainActivity activity = start();
        // A new layer is added before painting, so the selected layer's pixels come only from this
        // stroke.
        activity.findViewById(R.id.btnLayersPanelNew).performClick();
        activity.findViewById(R.id.btnBrush).performClick();
        idle(5);
        drag(activity, 300, 400, 700, 400);
        // 0xff000000 is opaque black. The stroke from x 300 to x 700 along y 400 covers its
        // midpoint, 500.
        assertEquals(0xff000000, pixel(activity, 500, 400));
        View reset = activity.findViewById(R.id.btnTransformReset);
        // Reset must be disabled before the layer has been moved, and enabled after.
        assertFalse(reset.isEnabled());

        activity.findViewById(R.id.btnMoveObject).performClick();
        idle(5);
        drag(activity, 500, 400, 500, 700);
        // After a move 300 down, point (500, 400) is fully transparent (0) and the stroke lies
        // along y 700.
        assertEquals(0, pixel(activity, 500, 400));
        assertTrue(reset.isEnabled());
        // the moved layer as the history gives it back
        activity.getProjectContext().undo();
        activity.getProjectContext().redo();
        idle(5);
        reset.performClick();
        idle(5);

        // Reset brings the stroke back to where it was painted and disables itself again.
        assertEquals(0xff000000, pixel(activity, 500, 400));
        assertFalse(reset.isEnabled());
    }

    @Test
    public void theExportsCropShowsTheCropPanelsAndLeavingTheCropToolCrops() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.sideNavNew).performClick();
        idle(5);
        // the unsaved default project is discarded, then one too large to export is made
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.metrix)).setSelection(Metrix.px.ordinal());
        // The unit is set to pixels and idled before the sizes are typed, so 2600 is entered in
        // pixels.
        idle(2);
        ((EditText) dialog.findViewById(R.id.width)).setText("2600");
        ((EditText) dialog.findViewById(R.id.height)).setText("2600");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        idle(30);
        frame(activity);

        activity.findViewById(R.id.sideNavExport).performClick();
        idle(5);
        // Two dialogs in turn: the positive button of the export dialog, then the neutral button
        // of the dialog it opens. After them the crop tool must be the active tool.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);

        assertSame(editor(activity).getDetectorsSet().getCropRatioTool(), editor(activity).getTool());
        assertTrue(activity.findViewById(R.id.btnCrop).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cropOptions).getVisibility());
        // the frame's bottom right corner, on the artboard's, is dragged in
        int side = activity.getProjectContext().getProject().getWidth();
        // side is the project width, 2600. The project is square, so (side, side) is its bottom
        // right corner, and it is dragged to (1000, 800).
        drag(activity, side, side, 1000, 800);
        // Picking another tool leaves the crop tool, and after that the project must measure 1000
        // by 800.
        activity.findViewById(R.id.btnMoveObject).performClick();
        idle(5);

        Project project = activity.getProjectContext().getProject();
        assertEquals(1000, project.getWidth());
        assertEquals(800, project.getHeight());
    }
}
