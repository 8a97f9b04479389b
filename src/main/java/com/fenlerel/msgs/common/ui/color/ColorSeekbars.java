/*
 * Turns three SeekBars into an HSV color picker: one bar for hue, a combined bar whose left half
 * sets saturation and right half sets value, and one for alpha. Each bar gets a BarDrawable
 * subclass that paints its track as a gradient, and a listener that repaints the tracks depending
 * on it and reports the combined color to the Listener. setColor moves the bars without notifying
 * the Listener, because progress reports go out only when fromUser is true.
 */
package com.fenlerel.msgs.common.ui.color;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

public class ColorSeekbars {
    private Listener listener;
    private SeekBar hue;
    private SeekBar satval;
    private SeekBar alpha;

    public void setEnabled(boolean is) {
        hue.setEnabled(is);
        satval.setEnabled(is);
        alpha.setEnabled(is);
    }

    /**
     * Hue runs 0..360 and saturation/value runs 0..200; alpha keeps SeekBar's default maximum,
     * which the alpha math treats as 100.
     */
    public ColorSeekbars(SeekBar hue, SeekBar satval, SeekBar alpha, Listener listener) {
        this.listener = listener;
        this.hue = hue;
        this.satval = satval;
        this.alpha = alpha;
        hue.setMax(360);
        satval.setMax(200);
        alpha.setProgressDrawable(new AlphaDrawable());
        alpha.setOnSeekBarChangeListener(new AlphaListener());

        hue.setProgressDrawable(new HueDrawable());
        satval.setProgressDrawable(new SatValDrawable());
        hue.setOnSeekBarChangeListener(new HueListener());
        satval.setOnSeekBarChangeListener(new SatValListener());
    }

    /**
     * The left half ramps saturation at full value: progress 40 gives 0.4, and progress 100 or
     * more gives 1.
     */
    public float getSatValue() {
        return satval.getProgress() < 100 ? satval.getProgress() / 100.f : 1;
    }

    /**
     * The right half darkens at full saturation: progress 150 gives (200 - 150) / 100 = 0.5, and
     * progress 200 gives black.
     */
    public float getValValue() {
        return satval.getProgress() < 100 ? 1 : (200 - satval.getProgress()) / 100.f;
    }

    /**
     * Reversed: progress 0 reads as hue 360 and progress 360 as hue 0, matching the hue track's
     * layout.
     */
    public float getHueValue() {
        return (float) hue.getMax() - hue.getProgress();
    }

    private int getSolidRGB() {
        return Color.HSVToColor(new float[] { getHueValue(), getSatValue(), getValValue() });
    }

    /**
     * Progress 50 becomes 50 * 255 / 100 = 127.5, truncated to alpha 127.
     */
    public int getColor() {
        return Color.HSVToColor((int) (alpha.getProgress() * 255 / 100f),
                                new float[] { getHueValue(), getSatValue(), getValValue() });
    }

    /**
     * Hue value 360 gives -180, and hue value 0 gives 180.
     */
    public int getHueDegrees() {
        return (int) (180 - getHueValue());
    }

    /**
     * Half of 0..200, so this counts across the whole combined bar, not saturation alone.
     */
    public int getSatPercent() {
        return satval.getProgress() / 2;
    }

    public int getAlphaPercent() {
        return alpha.getProgress();
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue.setProgress(hue.getMax() - (int) hsv[0] - 1);
        // The combined bar only holds colors with saturation or value at 1: saturation 0.5 with
        // value 0.6 lands at 140 and reads back as saturation 1, value 0.6.
        float sat = hsv[1];
        float val = hsv[2];
        // Full value maps to the saturation half (sat * 100); a darker color maps to the value
        // half of the bar (200 - val * 100).
        satval.setProgress((int) (val >= 1 ? sat * 100 : 200 - val * 100));
        alpha.setProgress((int) (Color.alpha(color) * 100 / 255f));
    }

    private abstract static class BarDrawable extends Drawable {
        protected int[] hueColorArray = buildHueColorArray();

        /**
         * Index 0 holds hue 360 and index 360 holds hue 0, so the track runs opposite to hue
         * degrees, like the hue bar's progress.
         */
        private static int[] buildHueColorArray() {
            int[] hue = new int[361];
            for (int i = hue.length - 1, j = 0; i >= 0; --i, ++j) {
                hue[j] = Color.HSVToColor(new float[] {i, 1, 1});
            }
            return hue;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(getColors()));
        }

        public abstract int[] getColors();

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Narrows the bounds to a 4 dp strip centred vertically: with bounds 48 px tall and an 8
         * px strip, top moves down and bottom moves up by 20.
         */
        protected Rect getDrawableBounds() {
            Rect rect = getBounds();
            int height = GeometryUtils.dpToPx(4);
            int bheight = rect.height();
            rect.top += (bheight - height) / 2;
            rect.bottom -= (bheight - height) / 2;
            return rect;
        }

        public LinearGradient buildGradient(int[] colors) {
            Rect rect = getDrawableBounds();
            return new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, null,
                                      Shader.TileMode.CLAMP);
        }

        public Paint buildGradientPaint(int[] colors) {
            Paint paint = new Paint();
            paint.setShader(buildGradient(colors));
            return paint;
        }
    }

    private class HueDrawable extends BarDrawable {
        @Override
        public int[] getColors() {
            return hueColorArray;
        }
    }

    /**
     * White, then the pure hue, then black, so the midpoint lines up with progress 100, where
     * getSatValue and getValValue both reach 1.
     */
    private class SatValDrawable extends BarDrawable {
        @Override
        public int[] getColors() {
            float hueValue = getHueValue();
            return new int[] {
                Color.HSVToColor(new float[] { hueValue, 0, 1 }),
                Color.HSVToColor(new float[] { hueValue, 1, 1 }),
                Color.HSVToColor(new float[] { hueValue, 1, 0 })
            };
        }
    }

    /**
     * Runs from transparent color 0 to the current opaque color, so it needs a redraw whenever hue
     * or saturation/value moves.
     */
    private class AlphaDrawable extends BarDrawable {

        @Override
        public int[] getColors() {
            return new int[] { 0, getSolidRGB() };
        }
    }

    protected class AlphaListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                listener.onColorProgressed(getColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            listener.onColorChanged(getColor());

        }
    }

    /**
     * Hue feeds both other tracks, so both are invalidated on every change, including changes made
     * by setColor.
     */
    private class HueListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            satval.invalidate();
            alpha.invalidate();
            if (fromUser) {
                listener.onColorProgressed(getColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            satval.invalidate();
            listener.onColorChanged(getColor());
        }
    }

    /**
     * Saturation/value only alters the alpha track's end color.
     */
    private class SatValListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            alpha.invalidate();
            if (fromUser) {
                listener.onColorProgressed(getColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            listener.onColorChanged(getColor());
        }
    }

    /**
     * onColorProgressed fires during a user drag; onColorChanged fires when a touch on any bar
     * ends.
     */
    public interface Listener {
        public void onColorChanged(int color);

        public void onColorProgressed(int color);
    }
}
