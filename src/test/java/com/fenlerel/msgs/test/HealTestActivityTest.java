/*
 * Launches the HealTest activity and works its image view with dispatched taps: first a tap on the
 * ground, then the content's first button, then a tap on the shape. The shape's shown pixel must
 * differ from the ground before this and match it afterwards.
 */
package com.fenlerel.msgs.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The healer's developer screen: opens on its asset ph_orig.bmp and clones a picked source over a tapped point. */
@RunWith(RobolectricTestRunner.class)
public class HealTestActivityTest {

    /**
     * Renders the whole view into a new bitmap and reads one pixel, so the value is what draw
     * produces at that view coordinate.
     */
    private static int shownPixel(View view, int x, int y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensOnItsImageAndClonesThePickedSourceOverATappedPoint() {
        HealTest activity = Robolectric.buildActivity(HealTest.class).setup().get();
        // Child 0 of the content's LinearLayout is the button and child 1 is the image; the test
        // depends on that order.
        LinearLayout content = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View image = content.getChildAt(1);
        // The image is shown at 3x: its shape's centre (16, 16) and the ground at (3, 3).
        int ground = shownPixel(image, 10, 10);
        assertNotEquals(ground, shownPixel(image, 49, 49));

        tap(image, 10, 10);
        ((Button) content.getChildAt(0)).performClick();
        tap(image, 49, 49);

        assertEquals(ground, shownPixel(image, 49, 49));
    }
}
