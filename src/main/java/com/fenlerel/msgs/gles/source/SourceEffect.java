/*
 * Exposes Android media effects as filters. Each constant pairs a title and an icon resource with
 * an EffectFactory effect name, and the constructor registers the parameters that effect takes,
 * with ranges and defaults. buildProgram wraps the incoming texture in a BuiltEffect seeded with
 * each parameter's default, then draws it with identity shaders. All the filtering is therefore
 * done by the effect before drawing, and the parameter keys are the names passed to
 * Effect.setParameter.
 */
package com.fenlerel.msgs.gles.source;

import android.content.Context;
import android.graphics.Color;
import android.media.effect.EffectFactory;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.gles.params.AtomicParamType;
import com.fenlerel.msgs.gles.params.ParamSimple;
import com.fenlerel.msgs.gles.params.SourceParamColor;
import com.fenlerel.msgs.gles.params.SourceParamNumeric;
import com.fenlerel.msgs.gles.program.Program;
import com.fenlerel.msgs.gles.program.TexProgram;
import com.fenlerel.msgs.gles.program.TextureData;
import com.fenlerel.msgs.gles.utils.RscUtility;

public class SourceEffect extends Source {

	public final static SourceEffect BRIGHTNESS = new SourceEffect(R.string.filter_brightness,
			R.drawable.ff_brightness, EffectFactory.EFFECT_BRIGHTNESS);

	public final static SourceEffect CONTRAST = new SourceEffect(R.string.filter_contrast, R.drawable.ff_contrast,
			EffectFactory.EFFECT_CONTRAST);

	public final static SourceEffect SATURATE = new SourceEffect(R.string.filter_saturate, R.drawable.ff_saturate,
			EffectFactory.EFFECT_SATURATE);

	public final static SourceEffect SEPIA = new SourceEffect(R.string.filter_sepia, R.drawable.ff_sepia,
			EffectFactory.EFFECT_SEPIA);

	public final static SourceEffect GRAYSCALE = new SourceEffect(R.string.filter_grayscale, R.drawable.ff_grayscale,
			EffectFactory.EFFECT_GRAYSCALE);

	public final static SourceEffect NEGATIVE = new SourceEffect(R.string.filter_negative, R.drawable.ff_negative,
			EffectFactory.EFFECT_NEGATIVE);

	public final static SourceEffect AUTOFIX = new SourceEffect(R.string.filter_autofix, R.drawable.ff_autofix,
			EffectFactory.EFFECT_AUTOFIX);

	public final static SourceEffect BLACKWHITE = new SourceEffect(R.string.filter_blackwhite,
			R.drawable.ff_blackwhite, EffectFactory.EFFECT_BLACKWHITE);

	public final static SourceEffect FISHEYE = new SourceEffect(R.string.filter_fisheye, R.drawable.ff_fisheye,
			EffectFactory.EFFECT_FISHEYE);

	public final static SourceEffect DUOTONE = new SourceEffect(R.string.filter_duotone, R.drawable.ff_duotone,
			EffectFactory.EFFECT_DUOTONE);

	public final static SourceEffect FILLLIGHT = new SourceEffect(R.string.filter_filllight, R.drawable.ff_filllight,
			EffectFactory.EFFECT_FILLLIGHT);

	public final static SourceEffect GRAIN = new SourceEffect(R.string.filter_grain, R.drawable.ff_grain,
			EffectFactory.EFFECT_GRAIN);

	public final static SourceEffect SHARPEN = new SourceEffect(R.string.filter_sharpen, R.drawable.ff_sharpen,
			EffectFactory.EFFECT_SHARPEN);

	public final static SourceEffect STRAIGHTEN = new SourceEffect(R.string.filter_straighten,
			R.drawable.ff_straighten, EffectFactory.EFFECT_STRAIGHTEN);

	public final static SourceEffect TEMPERATURE = new SourceEffect(R.string.filter_temperature,
			R.drawable.ff_temperature, EffectFactory.EFFECT_TEMPERATURE);

	public final static SourceEffect TINT = new SourceEffect(R.string.filter_tint, R.drawable.ff_tint,
			EffectFactory.EFFECT_TINT);

	public final static SourceEffect VIGNETTE = new SourceEffect(R.string.filter_vignette, R.drawable.ff_vignette,
			EffectFactory.EFFECT_VIGNETTE);

	public final static SourceEffect CROSSPROCESS = new SourceEffect(R.string.filter_crossprocess,
			R.drawable.ff_crossprocess, EffectFactory.EFFECT_CROSSPROCESS);

	public final static SourceEffect DOCUMENTARY = new SourceEffect(R.string.filter_documentary,
			R.drawable.ff_documentary, EffectFactory.EFFECT_DOCUMENTARY);

	public final static SourceEffect LOMOISH = new SourceEffect(R.string.filter_lomoish, R.drawable.ff_lomoish,
			EffectFactory.EFFECT_LOMOISH);

	public final static SourceEffect POSTERIZE = new SourceEffect(R.string.filter_posterize, R.drawable.ff_posterize,
			EffectFactory.EFFECT_POSTERIZE);

	/**
	 * A group of 13 of the 21 constants; brightness, contrast, saturate, sepia, grayscale,
	 * negative, duotone and straighten are defined but not listed here.
	 */
	public final static SourceEffect[] EFFECTS = { AUTOFIX, CROSSPROCESS, DOCUMENTARY, FISHEYE, BLACKWHITE, FILLLIGHT,
			GRAIN, SHARPEN, TEMPERATURE, TINT, VIGNETTE, LOMOISH, POSTERIZE };

	// Parameters
	private static final String PARAM_STRENGTH = "strength";
	/**
	 * These keys go straight to Effect.setParameter, so each must match a parameter name the
	 * chosen effect accepts.
	 */
	private static final String PARAM_TINT = "tint";
	private static final String PARAM_FIRST_COLOR = "first_color";
	private static final String PARAM_SECOND_COLOR = "second_color";
	private static final String PARAM_ANGLE = "angle";
	private static final String PARAM_BRIGHTNESS = "brightness";
	private static final String PARAM_CONTRAST = "contrast";
	private static final String PARAM_SCALE = "scale";
	private static final String PARAM_WHITE = "white";
	private static final String PARAM_BLACK = "black";

	/**
	 * EffectFactory name, kept so each buildProgram can create a BuiltEffect for it.
	 */
	private String effectName;

	/**
	 * Parameters are chosen by effect name, and an unlisted name throws. A new constant therefore
	 * needs a branch even when it takes no parameters. Because the constants are static, such a
	 * throw would fail loading of the class itself.
	 */
	SourceEffect(int resourceTitle, int resourceDrawable, String effectName) {
		super(resourceTitle, resourceDrawable);
		this.effectName = effectName;
		if (effectName.equals(EffectFactory.EFFECT_BRIGHTNESS)) {
			// Float range 0 to 10 with a starting value of 2; contrast below uses the same
			// numbers.
			addParamNumeric(R.string.fparam_brightness, PARAM_BRIGHTNESS, 0, 10, 2);
		} else if (effectName.equals(EffectFactory.EFFECT_CONTRAST)) {
			addParamNumeric(R.string.fparam_contrast, PARAM_CONTRAST, 0, 10, 2);
		} else if (effectName.equals(EffectFactory.EFFECT_FISHEYE)) {
			addParamNumeric(R.string.fparam_scale, PARAM_SCALE, 0, 1, 0.5f);
		} else if (effectName.equals(EffectFactory.EFFECT_AUTOFIX)) {
			// Short form, a float from 0 to 1 starting at 0.5; sharpen, vignette, fill light and
			// grain use the same form.
			addParamNumeric(R.string.fparam_scale, PARAM_SCALE);
		} else if (effectName.equals(EffectFactory.EFFECT_BLACKWHITE)) {
			// Black and white thresholds share the 0 to 1 range, with black starting below white
			// (0.2 against 0.7).
			addParamNumeric(R.string.fparam_black, PARAM_BLACK, 0, 1, 0.2f);
			addParamNumeric(R.string.fparam_white, PARAM_WHITE, 0, 1, 0.7f);
		} else if (effectName.equals(EffectFactory.EFFECT_DUOTONE)) {
			// Colour defaults are packed ARGB ints from Color, stored with the intp colour type.
			addParamColor(R.string.fparam_fcolor, PARAM_FIRST_COLOR, Color.GREEN);
			addParamColor(R.string.fparam_scolor, PARAM_SECOND_COLOR, Color.GRAY);
		} else if (effectName.equals(EffectFactory.EFFECT_FILLLIGHT)) {
			addParamNumeric(R.string.fparam_strength, PARAM_STRENGTH);
		} else if (effectName.equals(EffectFactory.EFFECT_GRAIN)) {
			addParamNumeric(R.string.fparam_strength, PARAM_STRENGTH);
		} else if (effectName.equals(EffectFactory.EFFECT_SATURATE)) {
			// The default of -1 is the lowest end of the -1 to 1 range.
			addParamNumeric(R.string.fparam_scale, PARAM_SCALE, -1, 1, -1);
		} else if (effectName.equals(EffectFactory.EFFECT_SHARPEN)) {
			addParamNumeric(R.string.fparam_scale, PARAM_SCALE);
		} else if (effectName.equals(EffectFactory.EFFECT_STRAIGHTEN)) {
			// Angle range -45 to 45 that starts at 20.
			addParamNumeric(R.string.fparam_angle, PARAM_ANGLE, -45, 45, 20);
		} else if (effectName.equals(EffectFactory.EFFECT_TEMPERATURE)) {
			// The only parameter built with the long constructor, which adds -100, 100 and "%" to
			// the 0 to 1 range and its 0.2 default.
			addParamNumeric(new SourceParamNumeric(R.string.fparam_scale, PARAM_SCALE, AtomicParamType.floatp, 0, 1,
					0.2f, -100, 100, "%"));
		} else if (effectName.equals(EffectFactory.EFFECT_TINT)) {
			addParamColor(R.string.fparam_tint, PARAM_TINT, Color.BLUE);
		} else if (effectName.equals(EffectFactory.EFFECT_VIGNETTE)) {
			addParamNumeric(R.string.fparam_scale, PARAM_SCALE);
		} else if (effectName.equals(EffectFactory.EFFECT_SEPIA)) {
			// DO NOTHING
		} else if (effectName.equals(EffectFactory.EFFECT_CROSSPROCESS)) {
			// DO NOTHING
		} else if (effectName.equals(EffectFactory.EFFECT_DOCUMENTARY)) {
			// DO NOTHING
		} else if (effectName.equals(EffectFactory.EFFECT_GRAYSCALE)) {
			// DO NOTHING
		} else if (effectName.equals(EffectFactory.EFFECT_LOMOISH)) {
			// DO NOTHING
		} else if (effectName.equals(EffectFactory.EFFECT_NEGATIVE)) {
			// DO NOTHING
		} else if (effectName.equals(EffectFactory.EFFECT_POSTERIZE)) {
			// DO NOTHING
		} else {
			// Reached for any effect name without a branch above.
			throw new RuntimeException();
		}
	}

	@Override
	public Program buildProgram(Context context, TextureData last) {
		// The identity shaders are loaded from raw resources on every build.
		String vertex = RscUtility.loadString(context, R.raw.vertex_identity);
		String fragment = RscUtility.loadString(context, R.raw.fragment_identity);

		TextureData.BuiltEffect textureData;
		// When the input is a Frame, the effect reads the previous program's rendered output.
		textureData = TextureData.make(last, effectName);
		for (SourceParamColor param : getParamsColor()) {
			// Each build gets fresh ParamSimple objects set to the defaults, so two programs built
			// from the same constant do not share values.
			textureData.addParam(param.getKey(), new ParamSimple(param.getDeflt()));
		}
		for (SourceParamNumeric param : getParamsNumeric()) {
			textureData.addParam(param.getKey(), new ParamSimple(param.getDeflt()));
		}

		// The shared names from Source tell the program which shader variables to bind.
		TexProgram texProgram = new TexProgram(vertex, fragment, POSITION, INPUT_IMAGE_TEXTURE,
				INPUT_TEXTURE_COORDINATE);
		texProgram.setTexture(textureData);
		return texProgram;
	}
}
