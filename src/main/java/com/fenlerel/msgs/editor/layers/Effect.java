/*
 * Immutable color adjustment that is itself a ColorMatrix. It stores four integer settings and
 * builds the matrix once in the constructor, concatenating brightness, contrast, saturation and
 * hue matrices in that order. Type supplies each slider's range and step, and converts between
 * values and percentages. The copy constructors derive a new Effect from an old one, with one
 * setting optionally changed.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.ColorMatrix;

public class Effect extends ColorMatrix {

    public static enum Type {

        /**
         * Each constant gives min, max and step. Defaults are midpoints, so every default is 0:
         * for hue, (-180+180)/2 = 0, and for none, (0+0)/2 = 0.
         */
        none(0, 0, 1),
        hue(-180, 180, 1),
        saturation(-100, 100, 2),
        brightness(-100, 100, 2),
        contrast(-100, 100, 2);

        private int min;
        private int max;
        private int step;

        private Type(int min, int max, int step) {
            this.min = min;
            this.max = max;
            this.step = step;
        }

        public int getStep() {
            return step;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public int getDefaultValue() {
            return (min+max)/2;
        }

        public int value2percent(int value) {
            // Integer maths; for example, hue 90 gives (270*100)/360 = 75. Must not be called on
            // none, whose zero range makes the int division throw ArithmeticException.
            return ((value - min) * 100) / (max - min);
        }

        public int percent2value(int percent) {
            // Inverse of value2percent, truncating; for example, saturation at 25 percent gives
            // (200*25)/100 - 100 = -50.
            return ((max-min) * percent) / 100  + min;
        }
    }

    private final int hue;
    private final int saturation;
    private final int brightness;
    private final int contrast;

    /**
     * Copies oldValue with only the setting named by type replaced. With none, all four values are
     * kept.
     */
    public Effect(Effect oldValue, Type type, int value) {
        this(type == Type.hue ? value : oldValue.getHue(), type == Type.saturation ? value : oldValue.getSaturation(),
            type == Type.brightness ? value : oldValue.getBrightness(), type == Type.contrast ? value : oldValue
                .getContrast());
    }

    public Effect(Effect oldValue) {
        this(oldValue.getHue(), oldValue.getSaturation(), oldValue.getBrightness(), oldValue.getContrast());
    }

    public Effect(int hue, int saturation, int brightness, int contrast) {
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;
        this.contrast = contrast;

        // Each step postConcats onto a ColorMatrix that starts as identity, so the order of these
        // four calls determines the combined matrix.
        adjustBrightness(this, brightness);
        adjustContrast(this, contrast);
        adjustSaturation(this, saturation);
        adjustHue(this, hue);
    }

    public Effect() {
        this(Type.hue.getDefaultValue(), Type.saturation.getDefaultValue(), Type.brightness.getDefaultValue(),
            Type.contrast.getDefaultValue());
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    /**
     * Any type that does not match a case also falls through to 0.
     */
    public int getAdjustmentByType(Type type) {
        switch (type) {
        // none is always 0
        case none:
            return 0;
        case hue:
            return hue;
        case saturation:
            return saturation;
        case brightness:
            return brightness;
        case contrast:
            return contrast;
        }
        return 0;
    }

    public boolean isIdentity() {
        // All defaults are 0. At contrast 0, adjustContrast adds scale 1 and translate 0, so an
        // identity Effect's matrix is the identity.
        return Type.brightness.getDefaultValue() == brightness && Type.contrast.getDefaultValue() == contrast
            && Type.hue.getDefaultValue() == hue && Type.saturation.getDefaultValue() == saturation;
    }

    public static void adjustHue(ColorMatrix cm, float value) {
        // Clamps to plus or minus 180 degrees, then converts to radians; for example, 90 becomes
        // π/2. Zero adds no matrix.
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value == 0) {
            return;
        }
        float cosVal = (float) Math.cos(value);
        float sinVal = (float) Math.sin(value);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        float[] mat = new float[] {lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal
            * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0, lumR + cosVal * (-lumR) + sinVal * (0.143f),
            lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0, lumR
                + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal
                * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0, 1, 0,};
        cm.postConcat(new ColorMatrix(mat));
    }

    public static void adjustBrightness(ColorMatrix cm, float value) {
        value = cleanValue(value, 100);
        if (value == 0) {
            return;
        }
        // Adds the clamped value, within plus or minus 100, as a translation to each RGB channel.
        // This is on the 0..255 scale that ColorMatrix translations use.
        float[] mat = new float[] {1, 0, 0, 0, value, 0, 1, 0, 0, value, 0, 0, 1, 0, value, 0, 0, 0, 1, 0,};
        cm.postConcat(new ColorMatrix(mat));
    }

    public static void adjustContrast(ColorMatrix cm, int value) {
        // Clamps to plus or minus 100 and maps to a scale of 0..2. The translate keeps mid-gray
        // 127.5 fixed; for example, 50 gives scale 1.5 and translate -63.75.
        float scale = cleanValue(value, 100) / 100;
        scale += 1;
        float translate = (-.5f * scale + .5f) * 255f;
        float[] mat = new float[] {scale, 0, 0, 0, translate, 0, scale, 0, 0, translate, 0, 0, scale, 0, translate, 0,
            0, 0, 1, 0,};
        cm.postConcat(new ColorMatrix(mat));
    }

    public static void adjustSaturation(ColorMatrix cm, float value) {
        value = cleanValue(value, 100);
        if (value == 0) {
            return;
        }

        // Positive values act three times as strongly: 100 gives x = 4, while -100 gives x = 0,
        // which makes every row the luminance weights, turning the image grayscale.
        float x = 1 + ((value > 0) ? 3 * value / 100 : value / 100);
        float lumR = 0.3086f;
        float lumG = 0.6094f;
        float lumB = 0.0820f;
        float[] mat = new float[] {lumR * (1 - x) + x, lumG * (1 - x), lumB * (1 - x), 0, 0, lumR * (1 - x), lumG
            * (1 - x) + x, lumB * (1 - x), 0, 0, lumR * (1 - x), lumG * (1 - x), lumB * (1 - x) + x, 0, 0, 0, 0, 0, 1,
            0,};
        cm.postConcat(new ColorMatrix(mat));
    }

    protected static float cleanValue(float p_val, float p_limit) {
        // Clamps p_val into the range from -p_limit to p_limit.
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }
}
