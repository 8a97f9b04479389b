package com.fenlerel.msgs.tablet;

import static org.junit.Assert.assertEquals;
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

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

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
        View viewport = editor(activity).getViewport();
        viewport.draw(new Canvas(Bitmap.createBitmap(viewport.getWidth(), viewport.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(5);
        return activity;
    }

    private static Editor editor(MainActivity activity) {
        return (Editor) activity.findViewById(R.id.editor);
    }

    /** A touch on the screen point that shows project point (x, y). */
    private static void touch(MainActivity activity, int action, float x, float y) {
        float[] p = {x, y};
        editor(activity).getZoom().getPosition().mapPoints(p);
        long now = SystemClock.uptimeMillis();
        editor(activity).getViewport().dispatchTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
    }

    private static void drag(MainActivity activity, float x1, float y1, float x2, float y2) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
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
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertSame(editor(activity).getDetectorsSet().getTextTool(), editor(activity).getTool());

        touch(activity, MotionEvent.ACTION_DOWN, 300, 400);
        touch(activity, MotionEvent.ACTION_UP, 300, 400);
        idle(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("Hello");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Layer text = activity.getProjectContext().getSelection();
        assertTrue(text instanceof LayerText);
        assertEquals("Hello", ((LayerText) text).getAction().getText());
    }
}
