/*
 * Defines two-input blend filters: each program runs vertex_2tex with a blend fragment shader and
 * samples a second texture alongside the primary image. The constructor registers that second
 * texture as a texture param under the BLEND key. The five-argument buildProgram first builds the
 * program normally, then looks up that auxiliary texture by key and sets its data, layout and
 * repeat mode. PreDef fixes a secondary image, layout and repeat mode on a blend and forwards
 * building and every param query to it. A set of shared static instances, gathered in BLENDS,
 * covers the blend modes listed here.
 */
package com.fenlerel.msgs.gles.source;

import android.content.Context;
import android.graphics.Color;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.gles.params.SourceParam;
import com.fenlerel.msgs.gles.params.SourceParamColor;
import com.fenlerel.msgs.gles.params.SourceParamNumeric;
import com.fenlerel.msgs.gles.params.SourceParamTexture;
import com.fenlerel.msgs.gles.program.Layout;
import com.fenlerel.msgs.gles.program.Program;
import com.fenlerel.msgs.gles.program.TexProgram;
import com.fenlerel.msgs.gles.program.Texture;
import com.fenlerel.msgs.gles.program.TextureData;

import java.util.List;

public class SourceProgramBlend extends SourceProgram {

    /**
     * Adds a mixturePercent param on top of the blend texture that every blend gets.
     */
    public static class Alpha extends SourceProgramBlend {

        public Alpha() {
            super(R.string.filter_blend_alpha, R.drawable.ff_blend_alpha,
                    R.raw.blend_alpha);
            this.addParamNumeric(R.string.fparam_mix, "mixturePercent");

        }

    }

    /**
     * Adds a sensitivity threshold (0 to 1, starting at 0.3), smoothing (0 to 1, starting at 0.1)
     * and an RGB colorToReplace param that defaults to Color.GREEN.
     */
    public static class ChromaKey extends SourceProgramBlend {
        public ChromaKey() {
            super(R.string.filter_blend_chroma_key,
                    R.drawable.ff_blend_chroma_key, R.raw.blend_chromakey);
            this.addParamNumeric(R.string.fparam_sensitivity,
                    "thresholdSensitivity", 0f, 1f, 0.3f);
            this.addParamNumeric(R.string.fparam_smoothing, "smoothing", 0f,
                    1f, 0.1f);
            this.addParamRgb(R.string.fparam_color,
                    "colorToReplace", Color.GREEN);
        }

    }

    public static class Dissolve extends SourceProgramBlend {

        public Dissolve() {
            super(R.string.filter_blend_dissolve,
                    R.drawable.ff_blend_dissolve, R.raw.blend_dissolve);
            this.addParamNumeric(R.string.fparam_mix, "mixturePercent");

        }

    }

    /**
     * Pins a secondary image, layout and repeat mode to a blend, so the result can be used
     * anywhere a plain SourceProgram is expected.
     */
    public static class PreDef extends SourceProgram {
        private SourceProgramBlend blend;
        private TextureData data;
        private Layout layout;
        private Texture.Repeat repeat;

        public PreDef(SourceProgramBlend blend, TextureData data) {
            // If no layout or repeat mode is given, it uses WrapContent and clamp. addBlendTex
            // uses MatchParent instead.
            this(blend, data, new Layout.WrapContent(), Texture.Repeat.clamp);
        }

        public PreDef(SourceProgramBlend blend, TextureData data, Layout layout) {
            this(blend, data, layout, Texture.Repeat.clamp);
        }

        public PreDef(SourceProgramBlend blend, TextureData data,
                      Layout layout, Texture.Repeat repeat) {
            // Passes 0 for both shader ids, because this class's buildProgram delegates to the
            // wrapped blend and never loads shaders itself.
            super(blend.getResourceTitle(), blend.getResourceDrawable(), 0, 0);
            this.blend = blend;
            this.data = data;
            this.layout = layout;
            this.repeat = repeat;
        }

        @Override
        public Program buildProgram(Context context, TextureData data) {
            // The parameter data is the primary image, while the field this.data becomes the
            // secondary blend texture.
            return this.blend.buildProgram(context, data, this.data, this.layout, this.repeat);
        }

        @Override
        public List<SourceParam> getAllParams() {
            return blend.getAllParams();
        }

        @Override
        public List<SourceParamColor> getParamsColor() {
            return blend.getParamsColor();
        }

        @Override
        public List<SourceParamNumeric> getParamsNumeric() {
            return blend.getParamsNumeric();
        }

        @Override
        public List<SourceParam> getParamsRest() {
            return blend.getParamsRest();
        }

        @Override
        public boolean isAsap() {
            return blend.isAsap();
        }
    }

    /**
     * Shared static instances that add no params beyond the blend texture.
     */
    public static final SourceProgramBlend ADD = new SourceProgramBlend(
            R.string.filter_blend_add, R.drawable.ff_blend_add, R.raw.blend_add);

    public static final SourceProgramBlend COLOR = new SourceProgramBlend(
            R.string.filter_blend_color, R.drawable.ff_blend_color,
            R.raw.blend_color);

    public static final SourceProgramBlend COLORBURN = new SourceProgramBlend(
            R.string.filter_blend_colorburn, R.drawable.ff_blend_colorburn,
            R.raw.blend_colorburn);

    public static final SourceProgramBlend COLORDODGE = new SourceProgramBlend(
            R.string.filter_blend_colordodge, R.drawable.ff_blend_colordodge,
            R.raw.blend_colordodge);

    /**
     * This is a compile-time constant, so the constructors can use it even for the instances
     * declared above it.
     */
    public static final String BLEND = "blend";

    public static final SourceProgramBlend DARKEN = new SourceProgramBlend(
            R.string.filter_blend_darken, R.drawable.ff_blend_darken,
            R.raw.blend_darken);

    public static final SourceProgramBlend DIFFERENCE = new SourceProgramBlend(
            R.string.filter_blend_difference, R.drawable.ff_blend_difference,
            R.raw.blend_difference);

    public static final SourceProgramBlend DIVIDE = new SourceProgramBlend(
            R.string.filter_blend_divide, R.drawable.ff_blend_divide,
            R.raw.blend_divide);

    public static final SourceProgramBlend EXCLUSION = new SourceProgramBlend(
            R.string.filter_blend_exclusion, R.drawable.ff_blend_exclusion,
            R.raw.blend_exclusion);

    public static final SourceProgramBlend HADRLIGHT = new SourceProgramBlend(
            R.string.filter_blend_hadrlight, R.drawable.ff_blend_hadrlight,
            R.raw.blend_hardlight);

    public static final SourceProgramBlend HUE = new SourceProgramBlend(
            R.string.filter_blend_hue, R.drawable.ff_blend_hue,
            R.raw.blend_hue);

    public static final SourceProgramBlend LIGHTEN = new SourceProgramBlend(
            R.string.filter_blend_lighten, R.drawable.ff_blend_lighten,
            R.raw.blend_lighten);

    public static final SourceProgramBlend LINEARBURN = new SourceProgramBlend(
            R.string.filter_blend_linearburn, R.drawable.ff_blend_linearburn,
            R.raw.blend_linearburn);

    public static final SourceProgramBlend LUMINOCITY = new SourceProgramBlend(
            R.string.filter_blend_luminocity, R.drawable.ff_blend_luminocity,
            R.raw.blend_luminocity);

    public static final SourceProgramBlend MULTIPLY = new SourceProgramBlend(
            R.string.filter_blend_multiply, R.drawable.ff_blend_multiply,
            R.raw.blend_multiply);

    public static final SourceProgramBlend NORMAL = new SourceProgramBlend(
            R.string.filter_blend_normal, R.drawable.ff_blend_normal,
            R.raw.blend_normal);

    public static final SourceProgramBlend OVERLAY = new SourceProgramBlend(
            R.string.filter_blend_overlay, R.drawable.ff_blend_overlay,
            R.raw.blend_overlay);

    public static final SourceProgramBlend SATURATION = new SourceProgramBlend(
            R.string.filter_blend_saturation, R.drawable.ff_blend_saturation,
            R.raw.blend_saturatuon);

    public static final SourceProgramBlend SCREEN = new SourceProgramBlend(
            R.string.filter_blend_screen, R.drawable.ff_blend_screen,
            R.raw.blend_screen);

    public static final SourceProgramBlend SOFTLIGHT = new SourceProgramBlend(
            R.string.filter_blend_softlight, R.drawable.ff_blend_softlight,
            R.raw.blend_soft_light);

    public static final SourceProgramBlend SOURCEOVER = new SourceProgramBlend(
            R.string.filter_blend_sourceover, R.drawable.ff_blend_sourceover,
            R.raw.blend_sourceover);

    public static final SourceProgramBlend SUBTRACT = new SourceProgramBlend(
            R.string.filter_blend_subtract, R.drawable.ff_blend_subtract,
            R.raw.blend_subtract);

    /**
     * The parameterized subclasses are also kept as shared instances.
     */
    public static final SourceProgramBlend CHROMAKEY = new ChromaKey();

    public static final SourceProgramBlend ALPHA = new Alpha();

    public static final SourceProgramBlend DISSOLVE = new Dissolve();

    /**
     * Contains 24 entries, with the three parameterized blends first. It is declared after every
     * constant it lists, so static initialization has already filled each slot.
     */
    public static final SourceProgramBlend[] BLENDS = new SourceProgramBlend[]{
            CHROMAKEY, ALPHA, DISSOLVE, ADD, COLOR, COLORBURN, COLORDODGE,
            DARKEN, DIFFERENCE, DIVIDE, EXCLUSION, HADRLIGHT, HUE, LIGHTEN,
            LINEARBURN, LUMINOCITY, MULTIPLY, NORMAL, OVERLAY, SATURATION,
            SCREEN, SOFTLIGHT, SOURCEOVER, SUBTRACT,};

    /**
     * Every blend registers a texture param under BLEND, bound to inputImageTexture2 and
     * inputTextureCoordinate2. The build gives it slot 1 when it is the first texture param in the
     * combined list.
     */
    protected SourceProgramBlend(int resourceTitle, int resourceDrawable,
                                 int fragment) {
        super(resourceTitle, resourceDrawable, R.raw.vertex_2tex, fragment,
                "position", "inputImageTexture", "inputTextureCoordinate");
        this.addParam(new SourceParamTexture(R.string.fparam_tex_material,
                BLEND, "inputImageTexture2", "inputTextureCoordinate2"));
    }

    public SourceProgram addBlendTex(TextureData data) {
        return new PreDef(this, data, new Layout.MatchParent(), Texture.Repeat.clamp);
    }

    /**
     * Both ints are turned into TextureData through TextureData.make with the same context, then
     * passed to the TextureData overload.
     */
    public Program buildProgram(Context context, int prim, int second,
                                Layout secLayout, Texture.Repeat secRepeat) {
        return buildProgram(context, TextureData.make(context, prim),
                TextureData.make(context, second), secLayout, secRepeat);
    }

    public Program buildProgram(Context context, TextureData primary,
                                TextureData secData, Layout secLayout, Texture.Repeat secRepeat) {
        // The program has to be built first, because the BLEND texture only exists after the param
        // loop has registered it. The cast works because SourceProgram.buildProgram returns a
        // TexProgram and none of the blend subclasses here override it.
        Program program = buildProgram(context, primary);
        Texture secondaryTex = ((TexProgram) program).findAuxTexture(BLEND)
                .getTexture();
        // These calls change the auxiliary texture after the primary data has been attached, and
        // the method returns the same program that buildProgram produced.
        secondaryTex.setData(secData);
        secondaryTex.setLayout(secLayout);
        secondaryTex.setRepeat(secRepeat);
        return program;
    }
}
