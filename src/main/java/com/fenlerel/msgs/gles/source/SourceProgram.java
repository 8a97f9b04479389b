/*
 * Turns a shader-based filter description into a runnable TexProgram. Each instance holds raw
 * resource ids for a vertex and a fragment shader, plus the position, texture and
 * texture-coordinate names that TexProgram binds. Each constructor registers its tunable params
 * through the Source base helpers. buildProgram loads both shader texts and wraps every color,
 * numeric and remaining param in its runtime param object, in that order. It then attaches the
 * primary TextureData. The nested abstract bases fix the vertex shader to vertex_3x3 or
 * vertex_identity, so most concrete filters choose only a fragment shader and their params.
 */
package com.fenlerel.msgs.gles.source;

import android.content.Context;
import android.graphics.Color;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.gles.params.AtomicParamType;
import com.fenlerel.msgs.gles.params.ParamAtomic;
import com.fenlerel.msgs.gles.params.ParamTexels;
import com.fenlerel.msgs.gles.params.ParamTexture;
import com.fenlerel.msgs.gles.params.SourceParam;
import com.fenlerel.msgs.gles.params.SourceParamAtomic;
import com.fenlerel.msgs.gles.params.SourceParamColor;
import com.fenlerel.msgs.gles.params.SourceParamComplex;
import com.fenlerel.msgs.gles.params.SourceParamNumeric;
import com.fenlerel.msgs.gles.params.SourceParamTexels;
import com.fenlerel.msgs.gles.params.SourceParamTexture;
import com.fenlerel.msgs.gles.program.Program;
import com.fenlerel.msgs.gles.program.TexProgram;
import com.fenlerel.msgs.gles.program.Texture;
import com.fenlerel.msgs.gles.program.TextureData;
import com.fenlerel.msgs.gles.utils.RscUtility;

import java.util.ArrayList;
import java.util.List;

public class SourceProgram extends Source {

    /**
     * Base for filters whose vertex stage is vertex_3x3; subclasses supply only the title, the
     * icon and the fragment shader.
     */
    public static abstract class SourceProgram3x3 extends SourceProgram {
        public SourceProgram3x3(int resourceTitle, int resourceDrawable,
                                int fragment) {
            super(resourceTitle, resourceDrawable, R.raw.vertex_3x3, fragment);
        }

        /**
         * Binds a texel-scale param to the texelWidth and texelHeight uniforms and passes min, max
         * and deflt through unchanged. Bilateral and Sharpen build the same kind of param by hand
         * with other uniform names.
         */
        protected void addTexels(int title, String key, float min, float max,
                                 float deflt) {
            addParamNumeric(new SourceParamTexels(title, key, "texelWidth",
                    "texelHeight", min, max, deflt));
        }
    }

    /**
     * Base for filters that use vertex_identity as the vertex stage, so only the fragment shader
     * varies.
     */
    public static abstract class SourceProgramSimple extends SourceProgram {

        public SourceProgramSimple(int resourceTitle, int resourceDrawable,
                                   int fragment) {
            super(resourceTitle, resourceDrawable, R.raw.vertex_identity,
                    fragment);
        }
    }

    /**
     * Raw resource ids, read only when buildProgram loads the shader texts.
     */
    private int vertex;
    private int fragment;
    /**
     * Names handed unchanged to the TexProgram constructor together with the two shader texts.
     */
    private String position;
    private String texture;
    private String texCoords;

    /**
     * Uses the default names position, inputImageTexture and inputTextureCoordinate.
     */
    public SourceProgram(int resourceTitle, int resourceDrawable, int vertex,
                         int fragment) {
        this(resourceTitle, resourceDrawable, vertex, fragment, "position",
                "inputImageTexture", "inputTextureCoordinate");
    }

    public SourceProgram(int resourceTitle, int resourceDrawable, int vertex,
                         int fragment, String position, String texture, String texCoords) {
        super(resourceTitle, resourceDrawable);
        this.vertex = vertex;
        this.fragment = fragment;
        this.position = position;
        this.texture = texture;
        this.texCoords = texCoords;
    }

    /**
     * Builds a fresh TexProgram on every call from the params registered at construction time, so
     * params added later appear in the next build.
     */
    @Override
    public Program buildProgram(Context context, TextureData data) {
        String v = RscUtility.loadString(context, vertex);
        String f = RscUtility.loadString(context, fragment);
        TexProgram ret = new TexProgram(v, f, position, texture, texCoords);
        // auxiliary textures take the texture slots after the primary one
        int texIndex = 1;
        // Color params come first, then numeric ones, then the rest. A texture param's slot
        // therefore depends on its position in this combined list.
        List<SourceParam> all = new ArrayList<SourceParam>();
        all.addAll(getParamsColor());
        all.addAll(getParamsNumeric());
        all.addAll(getParamsRest());
        for (SourceParam param : all) {
            // Order matters: texels is tested before the numeric and atomic branches, so a texels
            // param gets a ParamTexels even if it would also match a later, broader type.
            if (param instanceof SourceParamColor) {
                ret.addParam(
                        param.getKey(),
                        new ParamAtomic(param.getKey(),
                                ((SourceParamColor) param).getDeflt(),
                                ((SourceParamColor) param).getAtomicParamType()));
            } else if (param instanceof SourceParamTexture) {
                // The third argument is passed as null. If there are more texture params than
                // TexIndex constants after slot 0, the array index throws
                // ArrayIndexOutOfBoundsException.
                ret.addParam(
                        param.getKey(),
                        new ParamTexture((SourceParamTexture) param,
                                Texture.TexIndex.values()[texIndex++], null));
            } else if (param instanceof SourceParamComplex) {
                // A complex param builds its own runtime param object.
                ret.addParam(param.getKey(),
                        ((SourceParamComplex) param).build());
            } else if (param instanceof SourceParamTexels) {
                ret.addParam(param.getKey(),
                        new ParamTexels((SourceParamTexels) param));
            } else if (param instanceof SourceParamNumeric) {
                ret.addParam(
                        param.getKey(),
                        new ParamAtomic(param.getKey(),
                                ((SourceParamNumeric) param).getDeflt(),
                                ((SourceParamNumeric) param).getType()));
            } else if (param instanceof SourceParamAtomic) {
                ret.addParam(
                        param.getKey(),
                        new ParamAtomic(param.getKey(),
                                ((SourceParamAtomic) param).getDeflt(),
                                ((SourceParamAtomic) param).getType()));
            } else {
                // Any other SourceParam subtype stops the build with an unchecked exception that
                // has no message.
                throw new RuntimeException();
            }
        }
        // The primary image is attached only after every param is registered on the program.
        ret.setTexture(data);
        return ret;
    }

    /**
     * Has two numeric params under the ID and CD keys. Its texel scale (range 1 to 100, starting
     * at 5) is bound to texelWidth and texelHeight, even though the vertex stage is
     * vertex_identity rather than vertex_3x3.
     */
    public static class Bilateral extends SourceProgramSimple {
        private static final String ID = "id";
        private static final String CD = "cd";

        public Bilateral() {
            super(R.string.filter_bilateralblur,
                    R.drawable.ff_bilatertal_blur, R.raw.fragment_bilateral);
            addParamNumeric(R.string.fparam_bilateral_id, ID, 1f, 3f, 2.2f);
            addParamNumeric(R.string.fparam_bilateral_cd, CD, 0f, 1f, 0.2f);
            addParamNumeric(new SourceParamTexels(R.string.fparam_scale,
                    "texels", "texelWidth", "texelHeight", 1f, 100f, 5f));

        }
    }

    public static class ColorMatrix extends SourceProgramSimple {

        public ColorMatrix() {
            super(R.string.filter_colormatrix, R.drawable.ff_colormatrix,
                    R.raw.fragment_colormatrix);
            this.addParamNumeric(R.string.fparam_intensity, "intensity");
            // A fixed 16-value matrix of type cmatrix under the colorMatrix key, with title id 0;
            // it is given directly as a value, not as a min and max range.
            addParam(new SourceParamAtomic(0, "colorMatrix",
                    AtomicParamType.cmatrix, new float[]{0f, 0f, 0f, 0f, 0f,
                    1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f}));
        }
    }

    public static class EdgeDetection extends SourceProgram3x3 {
        public EdgeDetection() {
            super(R.string.filter_edgedetection,
                    R.drawable.ff_edgedetection,
                    R.raw.fragment_edgedetection);
            // Texel scale from 1 to 100, starting at 6.
            addTexels(R.string.fparam_scale, "texels", 1f, 100f, 6f);
        }
    }

    public static class Exposure extends SourceProgramSimple {
        public Exposure() {
            super(R.string.filter_exposure, R.drawable.ff_exposure,
                    R.raw.fragment_exposure);
            addParamNumeric(R.string.fparam_exposure, "exposure", -3f, 3f, 1f);
        }
    }

    public static class Gamma extends SourceProgramSimple {
        public Gamma() {
            super(R.string.filter_gamma, R.drawable.ff_gamma,
                    R.raw.fragment_gamma);
            addParamNumeric(R.string.fparam_gamma, "gamma", 0, 3, 2);
        }
    }

    /**
     * Extends SourceProgram directly because it needs its own vertex_gausian shader. Its texel
     * uniforms are named texelWidthOffset and texelHeightOffset instead of texelWidth and
     * texelHeight.
     */
    public static class GausianBlur extends SourceProgram {
        public GausianBlur() {
            super(R.string.filter_gausianblur,
                    R.drawable.ff_bilatertal_blur, R.raw.vertex_gausian,
                    R.raw.fragment_gausian, "position", "inputImageTexture",
                    "inputTextureCoordinate");
            addParamNumeric(new SourceParamTexels(R.string.fparam_scale,
                    "texels", "texelWidthOffset", "texelHeightOffset", 1f,
                    100f, 5f));
        }
    }

    public static class Grayscale extends SourceProgramSimple {

        public Grayscale() {
            super(R.string.filter_grayscale, R.drawable.ff_grayscale,
                    R.raw.fragment_grayscale);
        }
    }

    public static class Identity extends SourceProgramSimple {

        public Identity() {
            super(R.string.filter_identity, R.drawable.ff_identity,
                    R.raw.fragment_identity);
        }
    }

    public static class Invert extends SourceProgramSimple {

        public Invert() {
            super(R.string.filter_colorinvert, R.drawable.ff_colorinvert,
                    R.raw.fragment_invert);
        }
    }

    public static class LinearBlur extends SourceProgramSimple {

        public LinearBlur() {
            super(R.string.filter_linearblur, R.drawable.ff_bilatertal_blur,
                    R.raw.fragment_linear_blur);
            addParamNumeric(R.string.palette_cool_title, "radius", 0.01f, 0.5f,
                    0.1f);
            addParamNumeric(R.string.palette_cool_title, "sampleStrength",
                    0.0f, 12.0f, 2.2f);
            addParamNumeric(R.string.palette_cool_title, "pointAX", 0f, 1f, 0f);
            addParamNumeric(R.string.palette_cool_title, "pointAY", 0f, 1f, 0f);
            addParamNumeric(R.string.palette_cool_title, "pointBX", 0f, 1f, 1f);
            addParamNumeric(R.string.palette_cool_title, "pointBY", 0f, 1f, 1f);
            addParamNumeric(R.string.palette_cool_title, "maxBlur", 4f, 16f,
                    8f);
        }
    }

    public static class Levels extends SourceProgramSimple {
        public Levels() {
            super(R.string.filter_linearblur, R.drawable.ff_bilatertal_blur,
                    R.raw.fragment_levels);
            addParamNumeric(R.string.palette_cool_title, "minLevel", 0f, 1f,
                    0f);
            addParamNumeric(R.string.palette_cool_title, "midLevel", -0.99f,
                    0.99f, 0f);
            addParamNumeric(R.string.palette_cool_title, "maxLevel", 0f, 1f,
                    1f);
        }
    }

    public static class Monochrome extends SourceProgramSimple {
        public Monochrome() {
            super(R.string.filter_monochrome, R.drawable.ff_monochrome,
                    R.raw.fragment_monochrome);
            this.addParamNumeric(R.string.fparam_intensity, "intensity");
            this.addParamRgb(R.string.fparam_color, "filterColor",
                    Color.RED);
        }
    }

    public static class Pixelation extends SourceProgramSimple {

        public Pixelation() {
            super(R.string.filter_pixelation, R.drawable.ff_pixelation,
                    R.raw.fragment_pixelation);
            this.addParamNumeric(R.string.fparam_pixels, "pixel", 1f, 200f,
                    100f);
            // This texels param has a null key, title id 0 and an all-zero range. The override
            // below reads none of them.
            this.addParam(new SourceParamTexels(0, null, "imageWidth",
                    "imageHeight", 0f, 0f, 0f) {
                // Ignores val and the scale range, and sends the image size as two float uniforms
                // instead. For example, a 640 by 480 size pushes 640 to imageWidth and 480 to
                // imageHeight.
                @Override
                public void pushTexels(int uniformTexWidth,
                                       int uniformTexHeight, float val, Size size) {
                    AtomicParamType.floatp.push(uniformTexWidth,
                            size.getWidth());
                    AtomicParamType.floatp.push(uniformTexHeight,
                            size.getHeight());
                }
            });

        }

    }

    public static class Posterize extends SourceProgramSimple {

        public Posterize() {
            super(R.string.filter_posterize, R.drawable.ff_posterize,
                    R.raw.fragment_posterize);
            this.addParamNumeric(R.string.fparam_colors, "colorLevels", 1f,
                    16f, 4f);
        }
    }

    public static class Rgb extends SourceProgramSimple {
        public Rgb() {
            super(R.string.filter_rgb, R.drawable.ff_rgb,
                    R.raw.fragment_rgb);
            this.addParamRgb(R.string.fparam_color, "color", Color.RED);
        }
    }

    public static class Sepia extends SourceProgramSimple {

        public Sepia() {
            super(R.string.filter_sepia, R.drawable.ff_sepia,
                    R.raw.fragment_sepia);
            this.addParamNumeric(R.string.fparam_intensity, "intensity", 0,
                    1, 1);
            // A fixed 16-value matrix of type cmatrix under the colorMatrix key, next to an
            // intensity param ranging over 0 to 1 and starting at 1.
            this.addParam(new SourceParamAtomic(0, "colorMatrix",
                    AtomicParamType.cmatrix, new float[]{0.3588f,
                    0.7044f, 0.1368f, 0f, 0.2990f, 0.5870f, 0.1140f, 0f,
                    0.2392f, 0.4696f, 0.0912f, 0f, 0f, 0f, 0f, 1f}));

        }
    }

    public static class Shadows extends SourceProgramSimple {
        public Shadows() {
            super(R.string.filter_highlightshadow,
                    R.drawable.ff_highlightshadow, R.raw.fragment_shadows);
            addParamNumeric(R.string.fparam_shadows, "shadows");
            addParamNumeric(R.string.fparam_highlights, "highlights");
        }

    }

    /**
     * Uses its own vertex_sharpen shader. Its texel scale (1 to 100, starting at 5) is bound to
     * imageWidthFactor and imageHeightFactor.
     */
    public static class Sharpen extends SourceProgram {
        public Sharpen() {
            super(R.string.filter_sharpen, R.drawable.ff_sharpen,
                    R.raw.vertex_sharpen, R.raw.fragment_sharpen);
            addParamNumeric(R.string.fparam_sharpness, "sharpness", -4f, 4f,
                    -4f);
            addParamNumeric(new SourceParamTexels(R.string.fparam_scale,
                    "texels", "imageWidthFactor", "imageHeightFactor", 1f,
                    100f, 5f));

        }
    }

    public static class Sketch extends SourceProgram3x3 {
        public Sketch() {
            super(R.string.filter_sketch, R.drawable.ff_sketch,
                    R.raw.fragment_sketch);
            addParamNumeric(R.string.fparam_intensity, "edgeStrength", 0, 1,
                    0.5f);
            // A narrower texel scale than EdgeDetection: 1 to 10, starting at 2, under the
            // texelWidth and texelHeight uniforms from SourceProgram3x3.
            addTexels(R.string.fparam_scale, "texels", 1, 10, 2);
        }
    }

    public static class RadialBlur extends SourceProgramSimple {

        public RadialBlur() {
            super(R.string.filter_radialblur,
                    R.drawable.ff_bilatertal_blur, R.raw.fragment_radial_blur);
            // Registered through addParam rather than addParamNumeric, with key texel and uniforms
            // texW and texH. Wherever addParam stores it, buildProgram still produces a
            // ParamTexels because of the class test order.
            this.addParam(new SourceParamTexels(R.string.palette_cool_title,
                    "texel", "texW", "texH", 1f, 100f, 5f));
            addParamNumeric(R.string.palette_cool_title, "radius", 0.01f, 0.5f,
                    0.1f);
            addParamNumeric(R.string.palette_cool_title, "sampleStrength",
                    0.0f, 12.0f, 2.2f);
            addParamNumeric(R.string.palette_cool_title, "centerx", 0f, 1f,
                    0.5f);
            addParamNumeric(R.string.palette_cool_title, "centery", 0f, 1f,
                    0.5f);
            addParamNumeric(R.string.palette_cool_title, "maxBlur", 4f, 16f,
                    8f);
        }
    }
}
