/*
 * Both tests build a 60x60 picture of a plain grey ground, mark it, open it in the editor through
 * a share intent, pick a tool by name from the draw toolbar's tool list and tap once on the mark.
 * The result is read as the editor's merged picture and compared pixel by pixel. tap draws a first
 * frame so the zoom maps project points to the screen, then idles the main looper between short
 * sleeps so the tool's work has finished before merging.
 */
package com.fenlerel.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.msgs.capture.Views;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.tools.ToolHeal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's native healer tools (libPSHealer): Flood fill and Heal, each tapped on the canvas. */
@RunWith(RobolectricTestRunner.class)
public class HealerToolsTest {

    /**
     * Compared exactly against merged pixels, so pixels the tool leaves alone must come back with
     * this very colour.
     */
    private static final int GROUND = Color.rgb(200, 200, 200);

    /** Shares a 60x60 image of a plain ground with the editor, as the gallery would. */
    private static EditorActivity openImage(Bitmap image) throws Exception {
        // Both tests write to the same file name, each with its own picture.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return EditorActivityTest.startEditor(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
    }

    private static Bitmap ground() {
        Bitmap image = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(GROUND);
        return image;
    }

    /** A finger down and up on the canvas over the project's point (x, y). */
    private static void tap(Editor editor, float x, float y) throws InterruptedException {
        // The screen shows the canvas first (the first draw fits the project to the view).
        editor.draw(new Canvas(Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Maps the project point to the screen point where the finger goes.
        PointF screen = MatrixUtils.transform(new PointF(x, y), editor.getZoom().getWorldOnScreen());
        long now = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.x, screen.y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, screen.x, screen.y, 0));
        // Fifty rounds of idling and 20 ms of sleep, about one second, give work the tool posts or
        // runs in the background time to end.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static View find(View root, String text) {
        // Needs the exact text; the first match in depth-first order is returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The draw toolbar's tool list, then the row of the tool's name. */
    private static void pick(EditorActivity activity, int name) {
        Views.find(activity.getWindow().getDecorView(), OptionSelectFromList.class).performClick();
        View row = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                activity.getString(name));
        // Climbs to the nearest ancestor with a click listener, since the row, not its text, takes
        // the click.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void floodFillTapFillsTheClosedShapeAndNotTheOutside() throws Exception {
        Bitmap image = ground();
        // A 3-pixel black outline of the square from 15 to 45 closes a shape around the tap point;
        // the stroke is centred on the edge, so column 15 is black.
        Paint ring = new Paint();
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3);
        ring.setColor(Color.BLACK);
        new Canvas(image).drawRect(15, 15, 45, 45, ring);
        EditorActivity activity = openImage(image);
        Editor editor = activity.getEditor();

        pick(activity, R.string.tool_name_flood_fill);
        // 30.5 is the centre of pixel (30, 30), inside the ring.
        tap(editor, 30.5f, 30.5f);

        Bitmap merged = editor.getMergingController().merge();
        // The fill is expected in pure red, with no colour picked by the test; (20, 40) is another
        // inside point.
        assertEquals(Color.RED, merged.getPixel(30, 30));
        assertEquals(Color.RED, merged.getPixel(20, 40));
        // Points outside the ring keep the ground, so the fill stopped at the outline, and the
        // outline itself stays black.
        assertEquals(GROUND, merged.getPixel(5, 5));
        assertEquals(GROUND, merged.getPixel(55, 30));
        assertEquals(Color.BLACK, merged.getPixel(15, 30));
    }

    @Test
    public void healTapRemovesASmallDarkSpotFromAPlainArea() throws Exception {
        Bitmap image = ground();
        // Paints a 3x3 dark spot, pixels 29 to 31 in both directions, around the tap point.
        for (int x = 29; x <= 31; x++) {
            for (int y = 29; y <= 31; y++) {
                image.setPixel(x, y, Color.rgb(30, 30, 30));
            }
        }
        EditorActivity activity = openImage(image);
        Editor editor = activity.getEditor();
        // Heal is a pro tool; this build's target configuration is a pro one, so the list starts it.
        pick(activity, R.string.tool_name_heal_tool);
        // Makes sure the tool really started, so an unavailable tool fails here rather than at the
        // pixel checks.
        assertTrue(editor.getToolsController().getTool() instanceof ToolHeal);
        ShadowLooper.idleMainLooper();
        tap(editor, 30.5f, 30.5f);

        Bitmap merged = editor.getMergingController().merge();
        // Checks the 5x5 block from 28 to 32, one pixel beyond the spot on each side, for the
        // exact ground colour.
        for (int x = 28; x <= 32; x++) {
            for (int y = 28; y <= 32; y++) {
                assertEquals("pixel " + x + "," + y, GROUND, merged.getPixel(x, y));
            }
        }
    }
}
