/*
 * Wraps one shader uniform value together with the prototype that names it and gives its range and
 * default, and uploads it to the GL program selected in the DrawContext. The base push sends the
 * value through the subclass's typed push only when a dirty flag is set, and setValue sets that
 * flag, so an unchanged value is not re-sent on every draw. Several subclasses override push
 * outright, either to upload values derived from the item's primary texture size or to write fixed
 * uniform names. Numeric subclasses map their value to and from a percent through NumericParam,
 * and copy builds a separate param with the same prototype and value.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.fenlerel.msgs.common.geometry.Size;

import java.nio.FloatBuffer;

/**
 * Prototype supplies the uniform name and, for the numeric kinds, min, max and default; Value is
 * the Java type held and uploaded.
 */
public abstract class RendererParam<Prototype extends ProgramParamPrototype, Value> {
    /**
     * Uniform names shared by the two line-size subclasses, which write the line size divided by
     * the texture's width and by its height.
     */
    public static final String TEXEL_WIDTH = "texelWidth";
    public static final String TEXEL_HEIGHT = "texelHeight";
    /**
     * Starts true so the first push uploads the value even if setValue was never called.
     */
    private boolean dirty = true;
    protected Prototype prototype;
    protected Value value;

    protected RendererParam(Prototype prototype, Value value) {
        this.prototype = prototype;
        this.value = value;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
        dirty = true;
    }

    public Prototype getPrototype() {
        return prototype;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * The flag is cleared before the null check, so a null value is skipped and not retried until
     * setValue or setDirty(true) runs again. The location is looked up by the prototype's name,
     * and glUniform writes to the program in use, which RendererProgram.push selects first.
     */
    public void push(DrawContext drawContext, RendererItem rendererItem) {
        if (dirty) {
            dirty = false;
            if (value != null) {
                int unf = drawContext.getUniform(getPrototype()
                        .getName());
                push(unf, value);
            }
        }
    }

    /**
     * Linear map in float arithmetic, e.g. percent 50 with min 0 and max 2 gives 0 + 2 * 50 / 100
     * = 1.0; a percent outside 0–100 gives a value outside the range, with no clamping.
     */
    public static float percentToValue(int percent, float min, float max) {
        return min + (max - min) * percent / 100;
    }

    /**
     * Inverse of percentToValue, truncated toward zero by the int cast, e.g. value 1.5 with min 1
     * and max 3 gives 0.5 * 100 / 2 = 25. When max equals min the float division gives infinity or
     * NaN, which the cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
     */
    public static int valueToPercent(float value, float min, float max) {
        return (int) ((value - min) * 100 / (max - min));
    }

    public abstract RendererParam copy();

    /**
     * Receives a value already checked to be non-null; subclasses that override push(DrawContext,
     * RendererItem) leave this empty because it is never reached.
     */
    protected abstract void push(int unf, Value value);

    /**
     * Integer uniform sent with glUniform1i.
     */
    public static class IntSmartParam extends RendererParam<ProgramParamPrototype.IntSmartParamPrototype, Integer> implements NumericParam {

        protected IntSmartParam(ProgramParamPrototype.IntSmartParamPrototype prototype) {
            super(prototype, prototype.getDeflt());
        }

        @Override
        protected void push(int unf, Integer value) {
            GLES20.glUniform1i(unf, value.intValue());
        }

        @Override
        public RendererParam copy() {
            IntSmartParam param = new IntSmartParam(getPrototype());
            param.setValue(getValue());
            return param;
        }

        @Override
        public int getPercent() {
            return valueToPercent(getValue(), getPrototype().getMin(), getPrototype().getMax());
        }

        @Override
        public void setPercent(int percent) {
            // The float result is truncated by the cast, e.g. min 0, max 5 and percent 50 give
            // 2.5, stored as 2.
            setValue((int) percentToValue(percent, getPrototype().getMin(), getPrototype().getMax()));
        }

        @Override
        public int getDefaultPercent() {
            // Pure int arithmetic, so the quotient is truncated: min 0, max 10 and default 3 give
            // 300 / 10 = 30; max equal to min throws ArithmeticException.
            return 100 * (prototype.getDeflt() - prototype.getMin()) / (prototype.getMax() - prototype.getMin());
        }
    }

    public static class ColorSmartParam extends RendererParam<ProgramParamPrototype.ColorSmartParamPrototype, Integer> {

        protected ColorSmartParam(ProgramParamPrototype.ColorSmartParamPrototype prototype) {
            super(prototype, prototype.getDeflt());
        }

        @Override
        protected void push(int unf, Integer value) {
            // Takes the 0–255 red, green and blue channels, scales each to 0–1 and uploads them as
            // one vec3, so alpha is dropped; e.g. 0xFF8000 gives 1.0, 128 / 255 ≈ 0.502 and 0.0.
            float colorRed = Color.red(value) / 255f;
            float colorGreen = Color.green(value) / 255f;
            float colorBlue = Color.blue(value) / 255f;
            float[] colorData = new float[]{colorRed,
                    colorGreen, colorBlue};
            FloatBuffer colorBuff = FloatBuffer.wrap(colorData);
            GLES20.glUniform3fv(unf, 1, colorBuff);
        }

        @Override
        public RendererParam copy() {
            ColorSmartParam param = new ColorSmartParam(getPrototype());
            param.setValue(getValue());
            return param;
        }

        public int getDefaultColor() {
            return prototype.getDeflt();
        }
    }

    public static class PointSmartParam extends RendererParam<ProgramParamPrototype.PointSmartParamPrototype, PointF> {

        protected PointSmartParam(ProgramParamPrototype.PointSmartParamPrototype prototype) {
            super(prototype, prototype.getDeflt());
        }

        @Override
        protected void push(int unf, PointF value) {
            // Uploads x and y as a single vec2.
            float[] pointData = new float[]{value.x, value.y};
            FloatBuffer pointBuff = FloatBuffer.wrap(pointData);
            GLES20.glUniform2fv(unf, 1, pointBuff);
        }

        @Override
        public RendererParam copy() {
            PointSmartParam param = new PointSmartParam(getPrototype());
            // A new PointF, so the copy and the original do not share one mutable point.
            param.setValue(new PointF(getValue().x, getValue().y));
            return param;
        }
    }

    /**
     * Float uniform sent with glUniform1f; the stored value is not clamped to the prototype's
     * range.
     */
    public static class FloatSmartParam extends RendererParam<ProgramParamPrototype.FloatSmartParamPrototype, Float> implements NumericParam {

        protected FloatSmartParam(ProgramParamPrototype.FloatSmartParamPrototype prototype) {
            super(prototype, prototype.getDeflt());
        }

        @Override
        protected void push(int unf, Float value) {
            GLES20.glUniform1f(unf, value);
        }

        @Override
        public RendererParam copy() {
            FloatSmartParam param = new FloatSmartParam(getPrototype());
            param.setValue(getValue());
            return param;
        }

        @Override
        public int getPercent() {
            return valueToPercent(getValue(), getPrototype().getMin(), getPrototype().getMax());
        }

        @Override
        public void setPercent(int percent) {
            float value = percentToValue(percent, getPrototype().getMin(), getPrototype().getMax());
            // getValue() is unboxed here, so this is a numeric compare; only a changed value
            // reaches setValue and marks the param dirty.
            if (getValue() != value) {
                setValue(value);
            }
        }

        @Override
        public int getDefaultPercent() {
            ProgramParamPrototype.FloatSmartParamPrototype prototype = getPrototype();
            // Computed in float and then truncated, e.g. min 0, max 3 and default 1 give 33.
            return (int) (100 * (prototype.getDeflt() - prototype.getMin()) / (prototype.getMax() - prototype.getMin()));
        }
    }

    /**
     * Uploads a 3x3 convolution kernel built from the intensity instead of a single float.
     */
    public static class IntensitySmartParam extends RendererParam<ProgramParamPrototype.IntensityParamPrototype, Float> implements NumericParam {
        private static final String CONVOLUTION_MATRIX = "convolutionMatrix";

        protected IntensitySmartParam(ProgramParamPrototype.IntensityParamPrototype prototype) {
            super(prototype, prototype.getDeflt());
        }

        /**
         * Writes to the fixed uniform convolutionMatrix rather than the prototype's name, with the
         * same dirty handling as the base push.
         */
        @Override
        public void push(DrawContext drawContext, RendererItem rendererItem) {
            if (isDirty()) {
                setDirty(false);
                if (getValue() != null) {
                    int unf = drawContext.getUniform(CONVOLUTION_MATRIX);
                    float intensity = getValue();
                    // 3x3 convolution kernel scaled by the intensity
                    float[] mat = {-2f * intensity, -1f * intensity, 0, -1f * intensity, 1.0f, intensity, 0, intensity, 2f * intensity};
                    // The array is read column-major since transpose is false; intensity 1 gives
                    // -2, -1, 0, -1, 1, 1, 0, 1, 2, and intensity 0 leaves only the centre 1.0
                    // nonzero because the centre entry does not scale.
                    GLES20.glUniformMatrix3fv(unf, 1, false, mat, 0);
                }
            }
        }

        @Override
        protected void push(int unf, Float value) {
        }

        @Override
        public RendererParam copy() {
            IntensitySmartParam param = new IntensitySmartParam(getPrototype());
            param.setValue(getValue());
            return param;
        }

        @Override
        public int getPercent() {
            return valueToPercent(getValue(), getPrototype().getMin(), getPrototype().getMax());
        }

        @Override
        public void setPercent(int percent) {
            setValue(percentToValue(percent, getPrototype().getMin(), getPrototype().getMax()));
        }

        @Override
        public int getDefaultPercent() {
            float intensityDiff = prototype.getDeflt() - prototype.getMin();
            float intensityMaxDiff = prototype.getMax() - prototype.getMin();
            return (int) (100.0f * intensityDiff / intensityMaxDiff);
        }
    }

    /**
     * Float uniform with no percent mapping, sent with glUniform1f.
     */
    public static class RadiusSmartParam extends RendererParam<ProgramParamPrototype.RadiusSmartParamPrototype, Float> {
        protected RadiusSmartParam(ProgramParamPrototype.RadiusSmartParamPrototype prototype) {
            super(prototype, prototype.getDeflt());
        }

        @Override
        protected void push(int unf, Float value) {
            GLES20.glUniform1f(unf, value);
        }

        @Override
        public RendererParam copy() {
            RadiusSmartParam param = new RadiusSmartParam(getPrototype());
            param.setValue(getValue());
            return param;
        }
    }

    /**
     * Sends a vec2 of the value and the value stretched by the primary texture's width-to-height
     * ratio.
     */
    public static class ScaledSizeParam extends RendererParam<ProgramParamPrototype.ScaledSizeParamPrototype, Float> implements NumericParam {

        protected ScaledSizeParam(ProgramParamPrototype.ScaledSizeParamPrototype prototype, Float value) {
            super(prototype, value);
        }

        @Override
        protected void push(int unf, Float value) {
        }

        /**
         * Uploads on every call with no dirty check, so the pair follows whichever item is drawn,
         * and throws IllegalArgumentException for an item that is not a TexturedRendererItem. E.g.
         * value 0.5 on a 1920x1080 texture sends 0.5 and 0.5 * 1920 / 1080 ≈ 0.889.
         */
        @Override
        public void push(DrawContext drawContext, RendererItem rendererItem) {
            if (!(rendererItem instanceof TexturedRendererItem)) {
                throw new IllegalArgumentException();
            }
            TexturedRendererItem texturedRendererItem = (TexturedRendererItem) rendererItem;
            Size size = texturedRendererItem.getPrimaryTexSize();

            float min = value;
            float max = min * size.width() / size.height();
            int unf = drawContext.getUniform(getPrototype().getName());
            GLES20.glUniform2f(unf, min, max);
        }

        @Override
        public RendererParam copy() {
            return new ScaledSizeParam(getPrototype(), getValue());
        }

        @Override
        public int getPercent() {
            return valueToPercent(getValue(), getPrototype().getMin(), getPrototype().getMax());
        }

        @Override
        public void setPercent(int percent) {
            setValue(percentToValue(percent, getPrototype().getMin(), getPrototype().getMax()));
        }

        @Override
        public int getDefaultPercent() {
            return 1;
        }
    }

    /**
     * Uploads a 4x4 matrix read column-major from the float array, which needs at least 16
     * entries.
     */
    public static class ColorMatrixParam extends RendererParam<ProgramParamPrototype.ColorMatrixParamPrototype, float[]> {

        protected ColorMatrixParam(ProgramParamPrototype.ColorMatrixParamPrototype prototype, float[] value) {
            super(prototype, value);
        }

        @Override
        protected void push(int unf, float[] value) {
            GLES20.glUniformMatrix4fv(unf, 1, false, value, 0);
        }

        @Override
        public RendererParam copy() {
            // Copies the array so edits to one param's matrix do not reach the other.
            float[] matrix = new float[getValue().length];
            System.arraycopy(getValue(), 0, matrix, 0, getValue().length);
            return new ColorMatrixParam(getPrototype(), matrix);
        }
    }

    /**
     * Holds no value (Void, always null), so the base push would never upload; the overriding push
     * sends the primary texture's size instead.
     */
    public static class SizeParam extends RendererParam<ProgramParamPrototype.SizeParamPrototype, Void> {
        private static final String IMAGE_WIDTH = "imageWidth";
        private static final String IMAGE_HEIGHT = "imageHeight";

        protected SizeParam(ProgramParamPrototype.SizeParamPrototype prototype) {
            super(prototype, null);
        }

        @Override
        protected void push(int unf, Void value) {
        }

        /**
         * Writes width and height to the fixed uniforms imageWidth and imageHeight on every call
         * with no dirty check, and throws IllegalArgumentException for an item that is not a
         * TexturedRendererItem.
         */
        @Override
        public void push(DrawContext drawContext, RendererItem rendererItem) {
            if (!(rendererItem instanceof TexturedRendererItem)) {
                throw new IllegalArgumentException();
            }
            TexturedRendererItem texturedRendererItem = (TexturedRendererItem) rendererItem;
            Size size = texturedRendererItem.getPrimaryTexSize();

            int unfWidth = drawContext.getUniform(IMAGE_WIDTH);
            int unfHeight = drawContext.getUniform(IMAGE_HEIGHT);
            GLES20.glUniform1f(unfWidth, size.getWidth());
            GLES20.glUniform1f(unfHeight, size.getHeight());
        }

        @Override
        public RendererParam copy() {
            return new SizeParam(getPrototype());
        }
    }

    /**
     * Float line size sent as fractions of the texture's width and height.
     */
    public static class LineSizeSmartParam extends FloatSmartParam {

        protected LineSizeSmartParam(ProgramParamPrototype.LineSizeSmartParamPrototype prototype) {
            super(prototype);
        }

        /**
         * Ignores the prototype's uniform name and the dirty flag and writes texelWidth and
         * texelHeight on each call, e.g. value 2 on a 1000x500 texture sends 0.002 and 0.004.
         */
        @Override
        public void push(DrawContext drawContext, RendererItem rendererItem) {
            if (!(rendererItem instanceof TexturedRendererItem)) {
                throw new IllegalArgumentException();
            }
            TexturedRendererItem texturedRendererItem = (TexturedRendererItem) rendererItem;
            Size size = texturedRendererItem.getPrimaryTexSize();

            int unfW = drawContext.getUniform(TEXEL_WIDTH);
            int unfH = drawContext.getUniform(TEXEL_HEIGHT);
            GLES20.glUniform1f(unfW, getValue() / size.width());
            GLES20.glUniform1f(unfH, getValue() / size.height());
        }

        @Override
        protected void push(int unf, Float value) {
        }

        @Override
        public RendererParam copy() {
            // The cast holds because the constructor only accepts a LineSizeSmartParamPrototype.
            LineSizeSmartParam param = new LineSizeSmartParam((ProgramParamPrototype.LineSizeSmartParamPrototype) getPrototype());
            param.setValue(getValue());
            return param;
        }
    }

    /**
     * Integer counterpart of LineSizeSmartParam; the value and sizes are turned into floats so the
     * divisions are not truncated.
     */
    public static class LineSizeIntSmartParam extends IntSmartParam {

        protected LineSizeIntSmartParam(ProgramParamPrototype.LineSizeIntSmartParamPrototype prototype) {
            super(prototype);
        }

        @Override
        public void push(DrawContext drawContext, RendererItem rendererItem) {
            if (!(rendererItem instanceof TexturedRendererItem)) {
                throw new IllegalArgumentException();
            }
            TexturedRendererItem texturedRendererItem = (TexturedRendererItem) rendererItem;
            Size size = texturedRendererItem.getPrimaryTexSize();
            float width = size.width();
            float height = size.height();

            float texelWidthInPixels = getValue();
            // One pixel count is used for both axes, e.g. 3 pixels on a 600x400 texture gives
            // 0.005 across and 0.0075 down.
            float texelWidthInPercent = texelWidthInPixels / width;
            float texelHeightInPercent = texelWidthInPixels / height;

            int unfW = drawContext.getUniform(TEXEL_WIDTH);
            int unfH = drawContext.getUniform(TEXEL_HEIGHT);
            GLES20.glUniform1f(unfW, texelWidthInPercent);
            GLES20.glUniform1f(unfH, texelHeightInPercent);
        }

        @Override
        public RendererParam copy() {
            LineSizeIntSmartParam param = new LineSizeIntSmartParam((ProgramParamPrototype.LineSizeIntSmartParamPrototype) getPrototype()) ;
            param.setValue(getValue());
            return param;
        }

        @Override
        public int getDefaultPercent() {
            return 100 * (prototype.getDeflt() - prototype.getMin()) / (prototype.getMax() - prototype.getMin());
        }
    }

    /**
     * Sends the reciprocal of the primary texture's width and height to imageWidthFactor and
     * imageHeightFactor on every push, e.g. 800x600 gives 0.00125 and about 0.00167; the value is
     * always null and unused.
     */
    public static class SizeFactorParam extends RendererParam<ProgramParamPrototype.SizeFactorParamPrototype, Void> {
        private static final String IMAGE_WIDTH_FACTOR = "imageWidthFactor";
        private static final String IMAGE_HEIGHT_FACTOR = "imageHeightFactor";

        protected SizeFactorParam(ProgramParamPrototype.SizeFactorParamPrototype prototype) {
            super(prototype, null);
        }

        @Override
        public void push(DrawContext drawContext, RendererItem rendererItem) {
            if (!(rendererItem instanceof TexturedRendererItem)) {
                throw new IllegalArgumentException();
            }
            TexturedRendererItem texturedRendererItem = (TexturedRendererItem) rendererItem;
            Size size = texturedRendererItem.getPrimaryTexSize();

            int unfWidthFactor = drawContext.getUniform(IMAGE_WIDTH_FACTOR);
            int unfHeightFactor = drawContext.getUniform(IMAGE_HEIGHT_FACTOR);
            GLES20.glUniform1f(unfWidthFactor, 1.0f / size.width());
            GLES20.glUniform1f(unfHeightFactor, 1.0f / size.height());
        }

        @Override
        protected void push(int unf, Void value) {
        }

        @Override
        public RendererParam copy() {
            return new SizeFactorParam(getPrototype());
        }
    }

    /**
     * Percent view of a ranged param, mapped through the prototype's min and max.
     */
    public interface NumericParam {

        public int getPercent();

        public void setPercent(int percent);

        public int getDefaultPercent();
    }
}
