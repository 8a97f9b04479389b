/*
 * Drives the phone editor's Remove objects perspective and its histogram overlay, starting past
 * the licence through MainActivityTest.startPastTheLicence. Each test writes known colours
 * straight into the selected LayerImage's bitmap and calls markModified. It then triggers the
 * feature through the UI, either with a touch on the perspective toolbar's button or with the menu
 * key and the overflow popup's row. Results are read back from the layer bitmap or from a drawing
 * of the HistogramView.
 */
package com.fenlerel.msgs.ui.activities;

import static com.fenlerel.msgs.ui.activities.MainActivityTest.clickPositive;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.idle;
import static com.fenlerel.msgs.ui.activities.MainActivityTest.startPastTheLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.views.HistogramView;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.perspective.RemoveObjectsPerspective;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The classic phone editor's native jobs: Remove objects (libPSHealer) and the histogram overlay (libhistogram). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ClassicHealerHistogramTest {

    /**
     * Depth-first search that returns the first view of the given type, or null. When text is
     * given, the view is read as a TextView and its text must equal text exactly. When text is
     * null, only the type is matched.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The layer's pixels, as the layer holds them. */
    private static Bitmap pixels(MainActivity activity) {
        // The cast requires the selection to be a LayerImage. The bitmap returned is the one that
        // callers paint into.
        return ((LayerImage) activity.getProjectContext().getSelection()).getPreview().getPixelsBitmap();
    }

    @Test
    public void removeObjectsFillsTheMarkedObjectFromItsSurroundings() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        Bitmap layer = pixels(activity);
        // A blue ground with an object that the eraser has marked: its pixels are cleared.
        layer.eraseColor(Color.BLUE);
        // Clears a 40 x 30 block from (100, 200) to (139, 229). Its centre (120, 215) and its
        // top-left corner (100, 200) are checked afterwards.
        for (int x = 100; x < 140; x++) {
            for (int y = 200; y < 230; y++) {
                layer.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        // Called after the direct writes, so the change is flagged before the perspective starts.
        activity.getProjectContext().getSelection().markModified();

        PerspectiveManager manager = activity.getPerspectiveManager();
        RemoveObjectsPerspective removeObjects = new RemoveObjectsPerspective(manager.getEditor());
        manager.startPerspective(removeObjects);
        idle(5);
        // The apply button of its toolbar, tapped.
        View apply = find(removeObjects.getAuxxToolbar(), HorizontalToolbarButton.class, null);
        long now = SystemClock.uptimeMillis();
        apply.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        apply.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // idleFor moves the looper's clock on one second and runs the delayed posts that fall due.
        // idle(40) then leaves real time for the job to complete before the bitmap is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle(40);

        Bitmap result = pixels(activity);
        assertEquals(Color.BLUE, result.getPixel(120, 215));
        assertEquals(Color.BLUE, result.getPixel(100, 200));
        // (20, 20) lies outside the cleared block and must stay blue.
        assertEquals(Color.BLUE, result.getPixel(20, 20));
    }

    @Test
    public void theHistogramOverlayShowsTheLayersRedPeak() throws Exception {
        MainActivity activity = startPastTheLicence(new Intent());
        // With the whole layer red, every pixel has red 255, green 0 and blue 0.
        pixels(activity).eraseColor(Color.RED);
        activity.getProjectContext().getSelection().markModified();

        // The menu key opens the overflow list; its "Histogram" row shows the overlay.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The overflow list shows as a popup window, reached through the application shadow's
        // latest popup.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(list, TextView.class, activity.getString(R.string.action_histogram)).performClick();
        idle(5);

        // The overlay is looked up from the decor view, so it is found wherever the activity
        // places it.
        HistogramView view = find(activity.getWindow().getDecorView(), HistogramView.class, null);
        assertTrue(view.isShown());
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int w = shown.getWidth(), h = shown.getHeight();
        // Red peaks at level 255 (the right edge), green and blue at 0 (the left edge), drawn
        // lighten over the grey ground: nothing in between.
        assertEquals(Color.rgb(255, 51, 51), shown.getPixel(w - 1, h / 2));
        assertEquals(Color.rgb(51, 255, 255), shown.getPixel(0, h / 2));
        assertEquals(Color.rgb(51, 51, 51), shown.getPixel(w / 2, h / 2));
    }
}
