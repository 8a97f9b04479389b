package com.fenlerel.msgs.opengles.renderer;

import android.content.Context;
import android.graphics.Color;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.gles.utils.RscUtility;

import java.util.Arrays;
import java.util.List;

/**
 * Describes a renderer program: a vertex and a fragment shader, taken from raw resources, and the
 * params it is built with. The base class draws the t0 texture unchanged; the nested classes are
 * the filters. Shaders take the quad corners in the "position" attribute, already in clip space,
 * and the texture slots under the names of TexPrototype.
 */
public class ProgramPrototype {
    /**
     * Raw resource ids; the sources are read only when first asked for.
     */
    private int vertexRsc;
    private int fragmentRsc;
    /**
     * Cached sources; null until first read.
     */
    private String vertex;
    private String fragment;
    private List<ProgramParamPrototype> paramPrototypes;

    public ProgramPrototype() {
        this(R.raw.vertex_identity, R.raw.fragment_identity);
    }

    protected ProgramPrototype(int vertex, int fragment, ProgramParamPrototype... paramPrototypes) {
        this.vertexRsc = vertex;
        this.fragmentRsc = fragment;
        // A fixed-size list backed by the varargs array; it is empty when no params are given.
        this.paramPrototypes = Arrays.asList(paramPrototypes);
    }

    /**
     * The vertex shader source, read from its resource on first use.
     */
    public String getVertex() {
        if (vertex == null) {
            // This needs a running application to supply the context.
            vertex = RscUtility.loadString(getContext(), vertexRsc);
        }
        return vertex;
    }

    /**
     * The fragment shader source, read from its resource on first use.
     */
    public String getFragment() {
        if (fragment == null) {
            fragment = RscUtility.loadString(getContext(), fragmentRsc);
        }
        return fragment;
    }

    public List<ProgramParamPrototype> getParamPrototypes() {
        return paramPrototypes;
    }

    /**
     * The application context: prototypes are made in static tables, before any view exists, and
     * their shaders are read on the GL thread.
     */
    private static Context getContext() {
        try {
            // Any failure of the lookup is rethrown as a RuntimeException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a value to every channel; 0 leaves the image unchanged.
     */
    public static class Brightness extends ProgramPrototype {
        public Brightness() {
            // The default adds 0.25 to every channel; the range is -1 to 1.
            super(R.raw.vertex_identity, R.raw.fragment_brightness,
                    ProgramParamPrototype.floatParam("brightness", 0.25f, -1f, 1f));
        }
    }

    public static class ColorInvert extends ProgramPrototype {
        public ColorInvert() {
            super(R.raw.vertex_identity, R.raw.fragment_invert);
        }
    }

    /**
     * Mixes the image with itself transformed by a 4x4 color matrix; this matrix drops the red
     * channel.
     */
    public static class ColorMatrix extends ProgramPrototype {
        public ColorMatrix() {
            super(R.raw.vertex_identity, R.raw.fragment_colormatrix,
                    ProgramParamPrototype.floatParam("intensity", 1f, 0f, 1f),
                    ProgramParamPrototype.colorMatrix("colorMatrix", new float[]{
                            0f, 0f, 0f, 0f,
                            0f, 1f, 0f, 0f,
                            0f, 0f, 1f, 0f,
                            0f, 0f, 0f, 1f}));
        }
    }

    /**
     * Scales the distance of every channel from middle gray; 1 leaves the image unchanged.
     */
    public static class Contrast extends ProgramPrototype {
        public Contrast() {
            super(R.raw.vertex_identity, R.raw.fragment_contrast,
                    ProgramParamPrototype.floatParam("contrast", 1.5f, 0f, 4f));
        }
    }

    /**
     * Sobel edges, sampled lineSize pixels apart.
     */
    public static class EdgeDetection extends ProgramPrototype {
        public EdgeDetection() {
            // The samples are two pixels apart, which gives thicker edges than lineSize 1.
            super(R.raw.vertex_3x3, R.raw.fragment_edgedetection,
                    ProgramParamPrototype.lineSize(2));
        }
    }

    /**
     * A 3x3 emboss convolution; the intensity param is sent as the whole convolutionMatrix.
     */
    public static class Emboss extends ProgramPrototype {
        public Emboss() {
            super(R.raw.vertex_3x3, R.raw.fragment_emboss,
                    ProgramParamPrototype.intensity("intensity", 1f, 0f, 4f),
                    ProgramParamPrototype.lineSize(1));
        }
    }

    public static class Exposure extends ProgramPrototype {
        public Exposure() {
            super(R.raw.vertex_identity, R.raw.fragment_exposure,
                    ProgramParamPrototype.floatParam("exposure", 1f, -3f, 3f));
        }
    }

    public static class Gamma extends ProgramPrototype {
        public Gamma() {
            super(R.raw.vertex_identity, R.raw.fragment_gamma,
                    ProgramParamPrototype.floatParam("gamma", 2f, 0f, 3f));
        }
    }

    public static class Grayscale extends ProgramPrototype {
        public Grayscale() {
            super(R.raw.vertex_identity, R.raw.fragment_grayscale);
        }
    }

    /**
     * Lightens the shadows and darkens the highlights.
     */
    public static class HighlightShadow extends ProgramPrototype {
        public HighlightShadow() {
            super(R.raw.vertex_identity, R.raw.fragment_shadows,
                    ProgramParamPrototype.floatParam("shadows", 0.5f, 0f, 1f),
                    ProgramParamPrototype.floatParam("highlights", 0.5f, 0f, 1f));
        }
    }

    /**
     * Rotates the hue by hueAdjust radians.
     */
    public static class Hue extends ProgramPrototype {
        public Hue() {
            super(R.raw.vertex_identity, R.raw.fragment_hue,
                    ProgramParamPrototype.floatParam("hueAdjust", (float) (Math.PI / 2), 0f, (float) (2 * Math.PI)));
        }
    }

    /**
     * Gives the image the hue and saturation of the t1 texture, keeping its own luminosity.
     */
    public static class LuminosityBlend extends ProgramPrototype {
        public LuminosityBlend() {
            // Uses the two-texture vertex shader so that t1 gets coordinates of its own. It has no
            // params.
            super(R.raw.vertex_2tex, R.raw.blend_luminocity);
        }
    }

    /**
     * The median of the 3x3 neighbourhood, sampled lineSize pixels apart; smooths without blurring
     * edges.
     */
    public static class Median extends ProgramPrototype {
        public Median() {
            super(R.raw.vertex_3x3, R.raw.fragment_median,
                    ProgramParamPrototype.lineSize(1));
        }
    }

    public static class Monochrome extends ProgramPrototype {
        public Monochrome() {
            super(R.raw.vertex_identity, R.raw.fragment_monochrome,
                    ProgramParamPrototype.floatParam("intensity", 1f, 0f, 1f),
                    ProgramParamPrototype.color("filterColor", Color.rgb(153, 115, 77)));
        }
    }

    /**
     * Draws black lines where the Sobel edge strength passes the threshold.
     */
    public static class Outline extends ProgramPrototype {
        public Outline() {
            super(R.raw.vertex_3x3, R.raw.fragment_outline,
                    ProgramParamPrototype.floatParam("threshold", 0.2f, 0f, 1f),
                    ProgramParamPrototype.lineSize(1));
        }
    }

    /**
     * Square blocks of "pixel" image pixels; the image size goes to imageWidth and imageHeight.
     */
    public static class Pixelation extends ProgramPrototype {
        public Pixelation() {
            super(R.raw.vertex_identity, R.raw.fragment_pixelation,
                    ProgramParamPrototype.floatParam("pixel", 20f, 1f, 100f),
                    ProgramParamPrototype.size());
        }
    }

    public static class Posterize extends ProgramPrototype {
        public Posterize() {
            super(R.raw.vertex_identity, R.raw.fragment_posterize,
                    ProgramParamPrototype.floatParam("colorLevels", 4f, 1f, 16f));
        }
    }

    /**
     * Multiplies the channels by the color.
     */
    public static class RGB extends ProgramPrototype {
        public RGB() {
            super(R.raw.vertex_identity, R.raw.fragment_rgb,
                    ProgramParamPrototype.color("color", Color.RED));
        }
    }

    /**
     * 0 is gray, 1 leaves the image unchanged, 2 doubles the saturation.
     */
    public static class Saturation extends ProgramPrototype {
        public Saturation() {
            // The default of 1.5 raises the saturation by half.
            this(1.5f);
        }

        public Saturation(float saturation) {
            super(R.raw.vertex_identity, R.raw.fragment_saturation,
                    ProgramParamPrototype.floatParam("saturation", saturation, 0f, 2f));
        }
    }

    /**
     * A color matrix whose rows are the luminance weights scaled to brown.
     */
    public static class Sepia extends ProgramPrototype {
        public Sepia() {
            super(R.raw.vertex_identity, R.raw.fragment_sepia,
                    ProgramParamPrototype.floatParam("intensity", 1f, 0f, 1f),
                    ProgramParamPrototype.colorMatrix("colorMatrix", new float[]{
                            0.3588f, 0.7044f, 0.1368f, 0f,
                            0.2990f, 0.5870f, 0.1140f, 0f,
                            0.2392f, 0.4696f, 0.0912f, 0f,
                            0f, 0f, 0f, 1f}));
        }
    }

    /**
     * Negative sharpness blurs; the neighbours are one pixel apart (imageWidthFactor,
     * imageHeightFactor).
     */
    public static class Sharpen extends ProgramPrototype {
        public Sharpen() {
            super(R.raw.vertex_sharpen, R.raw.fragment_sharpen,
                    ProgramParamPrototype.floatParam("sharpness", 2f, -4f, 4f),
                    ProgramParamPrototype.sizeFactor());
        }
    }

    /**
     * Dark Sobel edges on white, like a pencil sketch.
     */
    public static class Sketch extends ProgramPrototype {
        public Sketch() {
            super(R.raw.vertex_3x3, R.raw.fragment_sketch,
                    ProgramParamPrototype.floatParam("edgeStrength", 0.5f, 0f, 1f),
                    ProgramParamPrototype.lineSize(2));
        }
    }

    /**
     * Repeats the whole image in square tiles; tileSize is a tile's width as a fraction of the
     * image width.
     */
    public static class Tiling extends ProgramPrototype {
        public Tiling() {
            super(R.raw.vertex_identity, R.raw.fragment_tiling,
                    ProgramParamPrototype.scaledSize("tileSize", 0.25f, 0.05f, 0.5f));
        }
    }
}
