/*
 * Shadow color editor with four sliders for alpha, saturation, value and hue, each track painted
 * with the gradient that moving it would give. A ColorItem ties one SeekBar and its label to a
 * value range, converting progress to a value and to a displayed number. getShadowColor reads all
 * four into an ARGB color and setShadowColor splits a color back into them. When a slider moves,
 * refreshPeers redraws the tracks whose gradients depend on it, and the Listener hears only when a
 * drag ends.
 */
package com.fenlerel.msgs.common.ui.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;

public class OptionShadowTabColor extends LinearLayout {

    public interface Listener {
        public void onColorChanged();
    }

    private ColorItem alpha;
    private ColorItem sat;
    private ColorItem val;
    private ColorItem hue;
    private Listener listener;

    public OptionShadowTabColor(Context context) {
        this(context, null);
    }

    public OptionShadowTabColor(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.option_shadow_tab_color, this);

        // Alpha spans 0..255 in 100 steps shown as 0..100%; values snap to steps, so alpha 120
        // becomes progress 47 and reads back as 119 in getShadowColor.
        alpha = new ColorItem(R.id.seekbar_alpha, R.id.value_alpha, 0, 255, 100, 0, 100, "%", new AlphaDrawable()) {

            // No track's gradient uses alpha, so nothing else needs redrawing.
            @Override
            protected void refreshPeers() {

            }

            @Override
            public void setValue(float a, float h, float s, float v) {
                setValue(a);
            }

        };

        sat = new ColorItem(R.id.seekbar_sat, R.id.value_sat, 0, 1, 100, 0, 100, "%", new SatDrawable()) {

            // The value and alpha tracks both use saturation in their gradients.
            @Override
            protected void refreshPeers() {
                val.invalidate();
                alpha.invalidate();
            }

            @Override
            public void setValue(float a, float h, float s, float v) {
                setValue(s);
            }

        };

        val = new ColorItem(R.id.seekbar_val, R.id.value_val, 0, 1, 100, 0, 100, "%", new ValDrawable()) {

            // The saturation and alpha tracks both use value in their gradients.
            @Override
            protected void refreshPeers() {
                sat.invalidate();
                alpha.invalidate();
            }

            @Override
            public void setValue(float a, float h, float s, float v) {
                setValue(v);
            }

        };

        // Hue runs backwards, 359 at progress 0 down to 0 at progress 360, matching the hue track
        // whose colors start at hue 360 on the left; the label reads -180 at the left end and 180
        // at the right.
        hue = new ColorItem(R.id.seekbar_hue, R.id.value_hue, 359, 0, 360, -180, 180, getContext().getString(R.string.common_degrees), new HueDrawable()) {

            @Override
            protected void refreshPeers() {
                alpha.invalidate();
                val.invalidate();
                sat.invalidate();
            }

            @Override
            public void setValue(float a, float h, float s, float v) {
                setValue(h);
            }
        };

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Alpha is truncated to an int; hue, saturation and value go in as the sliders give them.
     */
    public int getShadowColor() {
        return Color.HSVToColor(
                (int) alpha.getValue(), new float[]{
                hue.getValue(),
                sat.getValue(),
                val.getValue()
        });
    }

    /**
     * Each item's four-argument setValue keeps only its own component, so all four can be handed
     * the same values.
     */
    public void setShadowColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int a = Color.alpha(color);
        alpha.setValue(a, hsv[0], hsv[1], hsv[2]);
        hue.setValue(a, hsv[0], hsv[1], hsv[2]);
        sat.setValue(a, hsv[0], hsv[1], hsv[2]);
        val.setValue(a, hsv[0], hsv[1], hsv[2]);
    }

    private abstract class ColorItem implements SeekBar.OnSeekBarChangeListener {

        private SeekBar seekBar;
        private TextView textView;
        private float min;
        private float max;
        private int uiMin;
        private int uiMax;
        private String measure;

        /**
         * Views are looked up in the enclosing layout, so items must be built after the layout is
         * inflated.
         */
        private ColorItem(int seekbarid, int valtextid, float min, float max, int steps, int uiMin, int uiMax, String measure, Drawable drawable) {
            this.min = min;
            this.max = max;
            this.uiMin = uiMin;
            this.uiMax = uiMax;
            this.measure = measure;
            this.textView = (TextView) findViewById(valtextid);
            this.seekBar = (SeekBar) findViewById(seekbarid);
            this.seekBar.setMax(steps);
            this.seekBar.setProgressDrawable(drawable);
            this.seekBar.setOnSeekBarChangeListener(this);

        }

        public void invalidate() {
            seekBar.invalidate();
        }

        /**
         * Linear map from progress to min..max: a saturation slider at progress 50 of 100 gives
         * 0.5.
         */
        public float getValue() {
			/* Current = (0..seekbar) */
            float current = seekBar.getProgress();
			/* Distance = (min..max) */
            float distance = max - min;
			/* Value = (min..max) */
            float value = current * distance / seekBar.getMax() + min;
            return value;
        }

        /**
         * Inverse of getValue; the int cast drops the fraction, so the slider lands on the step at
         * or below the value.
         */
        public void setValue(float value) {
			/* Distance = (min..max) */
            float distance = max - min;
			/* Value = (0..seekbar) */
            float seekValue = (value - min) * seekBar.getMax() / distance;
            seekBar.setProgress((int) seekValue);
            refresh();
        }

        /**
         * Maps the value onto uiMin..uiMax and appends the unit: saturation 0.5 shows as 50%.
         */
        public String getUiValue() {
            float value = getValue();
            float distance = max - min;
            float uiDistance = uiMax - uiMin;
            float uiCurrent = value - min;
            int uivalue = (int) (uiCurrent * uiDistance / distance + uiMin);
            return uivalue + measure;
        }

        protected abstract void refreshPeers();

        public abstract void setValue(float a, float h, float s, float v);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            refresh();
        }

        /**
         * Runs on every progress change and from setValue: updates this label, then redraws
         * dependent tracks.
         */
        private void refresh() {
            textView.setText(getUiValue());
            refreshPeers();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Fires only when a drag ends, so setListener must be called before the user touches a
            // slider; setValue calls never reach it.
            listener.onColorChanged();
        }

    }

    /**
     * Base for the slider tracks: draws a thin horizontal gradient strip and asks the subclass for
     * colors on each draw, so an invalidate is enough to follow the current color.
     */
    private abstract static class BarDrawable extends Drawable {

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        protected int[] hueColorArray = buildHueColorArray();

        /**
         * 361 colors at full saturation and value, hue falling from 360 at index 0 to 0 at index
         * 360, to suit the reversed hue slider.
         */
        private static int[] buildHueColorArray() {
            int[] color = new int[361];
            int j = 0;
            for (int i = color.length - 1; i >= 0; i--, j++) {
                color[j] = Color.HSVToColor(new float[]{i, 1f, 1f});
            }
            return color;
        }

        /* a thin bar centered vertically in the bounds */
        protected Rect getDrawableBounds() {
            // Top and bottom move in by half the spare height: with bounds 40 px tall and a 4dp
            // bar of 8 px, each edge moves 16 px.
            Rect rect = getBounds();
            int height = GeometryUtils.dpToPx(4);
            int bheight = rect.height();
            rect.top += (bheight - height) / 2;
            rect.bottom -= (bheight - height) / 2;
            return rect;
        }

        public abstract int[] getColors();

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getDrawableBounds(), buildGradientPaint(getColors()));
        }

        public LinearGradient buildGradient(int[] colors) {
            Rect rect = getDrawableBounds();
            // Gradient runs from the left to the right edge, colors spaced evenly, end colors
            // clamped beyond.
            return new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, null, Shader.TileMode.CLAMP);
        }

        public Paint buildGradientPaint(int[] colors) {
            Paint p = new Paint();
            p.setShader(buildGradient(colors));
            return p;
        }

    }

    private class AlphaDrawable extends BarDrawable {

        @Override
        public int[] getColors() {
            // From fully transparent to the opaque current hue, saturation and value.
            return new int[]{
                    Color.TRANSPARENT,
                    Color.HSVToColor(new float[]{
                            hue.getValue(),
                            sat.getValue(),
                            val.getValue()
                    })};
        }

    }

    private class SatDrawable extends BarDrawable {

        @Override
        public int[] getColors() {
            // Current hue and value, saturation going from 0 to 1.
            return new int[]{
                    Color.HSVToColor(new float[]{hue.getValue(), 0, val.getValue()}),
                    Color.HSVToColor(new float[]{hue.getValue(), 1, val.getValue()})};
        }

    }

    private class HueDrawable extends BarDrawable {

        @Override
        public int[] getColors() {
            return hueColorArray;
        }

    }

    private class ValDrawable extends BarDrawable {

        @Override
        public int[] getColors() {
            // Current hue and saturation, value going from 0, black, to 1.
            return new int[]{
                    Color.HSVToColor(new float[]{hue.getValue(), sat.getValue(), 0}),
                    Color.HSVToColor(new float[]{hue.getValue(), sat.getValue(), 1})};
        }
    }

}
