/*
 * Describes tunable renderer parameters as prototypes that each hold a name and, depending on the
 * subclass, a default and a range. build() creates a RendererParam and passes the prototype itself
 * to it, so the param reads default and limits through the prototype's getters. The static
 * factories choose the subclass. Several subclasses extend the int or float prototypes to reuse
 * their range fields while building a different param type.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.graphics.PointF;

public abstract class ProgramParamPrototype {
    /**
     * Shared name given to both line-size prototypes.
     */
    public static final String LINE_SIZE = "lineSize";
    
    private String name;

    protected ProgramParamPrototype(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike the other factories, this one returns the concrete subclass type.
     */
    public static IntensityParamPrototype intensity(String name, float deflt, float min, float max) {
        return new IntensityParamPrototype(name, deflt, min, max);
    }

    public static ProgramParamPrototype floatParam(String name, float deflt, float min, float max) {
        return new FloatSmartParamPrototype(name, deflt, min, max);
    }

    /**
     * The name is fixed to LINE_SIZE and the range to 0..20, so only the default varies.
     */
    public static ProgramParamPrototype lineSize(int v) {
        return new LineSizeIntSmartParamPrototype(v);
    }

    public static ProgramParamPrototype colorMatrix(String colorMatrix, float[] floats) {
        return new ColorMatrixParamPrototype(colorMatrix, floats);
    }

    public static ProgramParamPrototype color(String filterColor, int red) {
        return new ColorSmartParamPrototype(filterColor, red);
    }

    /**
     * Fixed names "sizeFactor" and "size", with no default or range stored.
     */
    public static ProgramParamPrototype sizeFactor() {
        return new SizeFactorParamPrototype("sizeFactor");
    }

    public static ProgramParamPrototype size() {
        return new SizeParamPrototype("size");
    }

    public static ProgramParamPrototype intParam(String radius, int deflt, int min, int max) {
        return new IntSmartParamPrototype(radius, deflt, min, max);
    }

    public static ProgramParamPrototype point(String name, PointF deflt) {
        return new PointSmartParamPrototype(name, deflt);
    }

    public static ProgramParamPrototype radius(String name, float deflt) {
        return new RadiusSmartParamPrototype(name, deflt);
    }

    /**
     * The default is drawn from the clock at construction rather than supplied.
     */
    public static ProgramParamPrototype randomSeed(String name) {
        return new RandomSeedParamPrototype(name);
    }

    public static ProgramParamPrototype scaledSize(String name, float deflt, float min, float max) {
        return new ScaledSizeParamPrototype(name, deflt, min, max);
    }

    /**
     * Every override shown returns a newly created RendererParam on each call.
     */
    public abstract RendererParam build();

    /**
     * Holds percentages rather than absolute sizes. getMin and getMax return the percent bounds.
     */
    public static class ScaledSizeParamPrototype extends ProgramParamPrototype {
        protected float defaultPercent;
        protected float minPercent;
        protected float maxPercent;

        protected ScaledSizeParamPrototype(String name, float defaultPercent, float minPercent, float maxPercent) {
            super(name);
            this.defaultPercent = defaultPercent;
            this.minPercent = minPercent;
            this.maxPercent = maxPercent;
        }

        @Override
        public RendererParam build() {
            // The default percent is passed explicitly as the param's starting value.
            return new RendererParam.ScaledSizeParam(this, defaultPercent);
        }

        public float getDefaultPercent() {
            return defaultPercent;
        }

        public float getMin() {
            return minPercent;
        }

        public float getMax() {
            return maxPercent;
        }
    }

    /**
     * Reuses the float range 0..1. The 0.5 passed to super is only a placeholder and is replaced
     * by the clock-derived seed.
     */
    public static class RandomSeedParamPrototype extends FloatSmartParamPrototype {

        protected RandomSeedParamPrototype(String name) {
            super(name, 0.5f, 0.0f, 1.0f);

            // The last six digits of nanoTime divided by one million. A reading ending in 250000
            // gives 0.25, so a non-negative reading yields a value in [0, 1).
            float seed = (float)(System.nanoTime() % 1000000) / 1000000;

            this.deflt = seed;
        }

        @Override
        public RendererParam build() {
            return new RendererParam.FloatSmartParam(this);
        }
    }

    public static class SizeParamPrototype extends ProgramParamPrototype {

        protected SizeParamPrototype(String name) {
            super(name);
        }

        @Override
        public RendererParam build() {
            return new RendererParam.SizeParam(this);
        }
    }

    public static class SizeFactorParamPrototype extends ProgramParamPrototype {

        protected SizeFactorParamPrototype(String name) {
            super(name);
        }

        @Override
        public RendererParam build() {
            return new RendererParam.SizeFactorParam(this);
        }
    }

    /**
     * Stores the caller's array itself and passes that same reference to the param on every build
     * call.
     */
    public static class ColorMatrixParamPrototype extends ProgramParamPrototype {

        private float[] deflt;

        protected ColorMatrixParamPrototype(String name, float[] matrix) {
            super(name);
            deflt = matrix;
        }

        @Override
        public RendererParam build() {
            return new RendererParam.ColorMatrixParam(this, deflt);
        }
    }

    /**
     * The default is an int color, and no range is stored.
     */
    public static class ColorSmartParamPrototype extends ProgramParamPrototype {
        private int deflt;

        public ColorSmartParamPrototype(String name, int deflt) {
            super(name);
            this.deflt = deflt;
        }

        public int getDeflt() {
            return deflt;
        }

        @Override
        public RendererParam build() {
            return new RendererParam.ColorSmartParam(this);
        }
    }

    public static class PointSmartParamPrototype extends ProgramParamPrototype {
        private PointF deflt;

        public PointSmartParamPrototype(String name, PointF deflt) {
            super(name);
            this.deflt = deflt;
        }

        public PointF getDeflt() {
            return deflt;
        }

        @Override
        public RendererParam build() {
            return new RendererParam.PointSmartParam(this);
        }
    }

    /**
     * Same default and range fields as the float prototype, but it builds an IntensitySmartParam.
     */
    public static class IntensityParamPrototype extends FloatSmartParamPrototype {
        public IntensityParamPrototype(String name, float deflt, float min, float max) {
            super(name, deflt, min, max);
        }

        @Override
        public RendererParam build() {
            return new RendererParam.IntensitySmartParam(this);
        }
    }

    public static class IntSmartParamPrototype extends ProgramParamPrototype {
        private int deflt;
        private int min;
        private int max;

        public IntSmartParamPrototype(String name, int deflt, int min, int max) {
            super(name);
            this.deflt = deflt;
            this.min = min;
            this.max = max;
        }

        public int getDeflt() {
            return deflt;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        @Override
        public RendererParam build() {
            return new RendererParam.IntSmartParam(this);
        }
    }

    /**
     * The fields are protected so subclasses such as the random seed can overwrite deflt after the
     * super call.
     */
    public static class FloatSmartParamPrototype extends ProgramParamPrototype {
        protected float deflt;
        protected float min;
        protected float max;

        public FloatSmartParamPrototype(String name, float deflt, float min, float max) {
            super(name);
            this.deflt = deflt;
            this.min = min;
            this.max = max;
        }

        public float getDeflt() {
            return deflt;
        }

        public float getMin() {
            return min;
        }

        public float getMax() {
            return max;
        }

        @Override
        public RendererParam build() {
            return new RendererParam.FloatSmartParam(this);
        }
    }

    public static class LineSizeIntSmartParamPrototype extends ProgramParamPrototype.IntSmartParamPrototype {
        public LineSizeIntSmartParamPrototype(int v) {
            // Integer line size with its range fixed at 0..20.
            super(LINE_SIZE, v, 0, 20);
        }

        @Override
        public RendererParam build() {
            return new RendererParam.LineSizeIntSmartParam(this);
        }
    }

    /**
     * Float line size with its range fixed at 1..100. The class factories do not create it; only
     * the int variant has a factory.
     */
    public static class LineSizeSmartParamPrototype extends ProgramParamPrototype.FloatSmartParamPrototype {
        public LineSizeSmartParamPrototype(float deflt) {
            super(LINE_SIZE, deflt, 1, 100);
        }

        @Override
        public RendererParam build() {
            return new RendererParam.LineSizeSmartParam(this);
        }
    }

    /**
     * Stores only a default, with no min or max.
     */
    public static class RadiusSmartParamPrototype extends ProgramParamPrototype {
        private float deflt;

        public RadiusSmartParamPrototype(String name, float deflt) {
            super(name);
            this.deflt = deflt;
        }

        public float getDeflt() {
            return deflt;
        }

        @Override
        public RendererParam build() {
            return new RendererParam.RadiusSmartParam(this);
        }
    }
}
