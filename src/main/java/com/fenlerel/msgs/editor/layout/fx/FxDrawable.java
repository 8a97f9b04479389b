/*
 * Draws the track backgrounds and the thumb for the effect seekbars. Each track subclass paints a
 * horizontal gradient across a 4 dp strip centered vertically in its bounds, rebuilt on every draw
 * from that subclass's color stops. The color-dependent tracks store a color and redraw themselves
 * when it is set. Thumb is a separate Drawable that draws two concentric white circles.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public abstract class FxDrawable extends Drawable {

    /**
     * Thumb circle radii in pixels; the outer one also sets the thumb's intrinsic height.
     */
    public static final int THUMB_RADIUS_INNER = GeometryUtils.dpToPx(5);
    public static final int THUMB_RADIUS_OUTER = GeometryUtils.dpToPx(15);

    /**
     * Alpha and color-filter requests are ignored, and every track reports itself opaque.
     */
    @Override public void setAlpha(int alpha) {
    }

    @Override public void setColorFilter(ColorFilter cf) {
    }

    @Override public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    protected Rect getDrawableBounds() {
        Rect rect = getBounds();
        int height = GeometryUtils.dpToPx(4);
        int bheight = rect.height();
        // Trims equal amounts from top and bottom. For example, with 40 px bounds and 4 dp = 8 px,
        // top moves down 16 and bottom moves up 16, leaving an 8 px strip.
        rect.top += (bheight - height) / 2;
        rect.bottom -= (bheight - height) / 2;
        return rect;
    }


    public LinearGradient buildGradient(int[] colors) {
        Rect rect = getDrawableBounds();
        // Start and end points share rect.top, so the gradient runs left to right only; CLAMP
        // repeats the end colors beyond the strip.
        return new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, null, Shader.TileMode.CLAMP);
    }

    public Paint buildGradientPaint(int[] colors) {
        Paint paint = new Paint();
        paint.setShader(buildGradient(colors));
        return paint;
    }

    private static int[] buildHueColorArray() {
        int[] hue = new int[361];

        // Fills 361 entries with hue running backwards, from hue[0] at 360 degrees down to
        // hue[360] at 0, each at full saturation and value, so the track's hue decreases from left
        // to right.
        int count = 0;
        for (int i = hue.length - 1; i >= 0; i--, count++) {
            hue[count] = Color.HSVToColor(new float[]{i, 1, 1});
        }
        return hue;
    }

    public static class Hue extends FxDrawable {

        private int[] hueColorArray;

        public Hue() {
            hueColorArray = buildHueColorArray();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(hueColorArray));
        }

        public int[] getHueColorArray() {
            return hueColorArray;
        }
    }



    public static class Brightness extends FxDrawable {



        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(new int[]{0xFF000000, 0xFFFFFFFF}));
        }

    }

    public static class Contrast extends FxDrawable {

        @Override
        public void draw(Canvas canvas) {
            // Both stops are the same gray, so this track is a flat color.
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(new int[]{0xFFCCCCCC, 0xFFCCCCCC}));
        }

    }

    public static class Saturation extends FxDrawable {

        private int color = 0xFFFF0000;

        public void setColor(int color) {
            this.color = color;
            // invalidateSelf asks the host view to redraw with the new color.
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(new int[]{0xFFFFFFFF, color}));
        }

    }

    public static class SaturationValue extends FxDrawable {

        private int color = 0xFFFF0000;

        public void setColor(int color) {
            this.color = color;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            // White, then the color, then black, so the middle of the track holds the pure color.
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(new int[]{0xFFFFFFFF, color, 0xFF000000}));
        }
    }

    public static class Alpha extends FxDrawable {

        private int color = 0xFFFF0000;

        public void setColor(int color) {
            this.color = color;
            invalidateSelf();
        }


        @Override
        public void draw(Canvas canvas) {
            // Same RGB at alpha 0 and 255, so the track fades from transparent to the opaque
            // color.
            int c0 = Color.argb(0x00, Color.red(color), Color.green(color), Color.blue(color));
            int c1 = Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color));
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(new int[]{c0, c1}));
        }
    }

    public static class Thumb extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), THUMB_RADIUS_OUTER, SerializablePaint.fill(Color.argb(100, 0xff, 0xff, 0xff)).getPaint());
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), THUMB_RADIUS_INNER, SerializablePaint.fill(Color.argb(0xff, 0xff, 0xff, 0xff)).getPaint());
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter cf) {}

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicHeight() {
            // The height covers the outer circle's diameter so the seekbar leaves room for the
            // full thumb.
            return THUMB_RADIUS_OUTER * 2;
        }
    }
}
