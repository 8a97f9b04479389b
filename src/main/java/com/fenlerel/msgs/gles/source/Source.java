/*
 * Describes a filter that builds a Program over an input texture, together with the adjustable
 * parameters it exposes, grouped as colour, numeric and other. Subclasses register parameters in
 * their constructors and implement buildProgram for TextureData. The other overloads only wrap a
 * bitmap, drawable or previous program as TextureData. chain feeds each source's program into the
 * next through a framebuffer texture, so drawing the last program runs the whole pipeline.
 */
package com.fenlerel.msgs.gles.source;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenlerel.msgs.gles.params.AtomicParamType;
import com.fenlerel.msgs.gles.params.SourceParam;
import com.fenlerel.msgs.gles.params.SourceParamColor;
import com.fenlerel.msgs.gles.params.SourceParamNumeric;
import com.fenlerel.msgs.gles.program.Program;
import com.fenlerel.msgs.gles.program.TextureData;
import com.fenlerel.msgs.gles.utils.RscUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Source is a predefined program, which can be easily constructed and be placed
 * in chain.
 */
public abstract class Source {

	public abstract Program buildProgram(Context context, TextureData data);

	/**
	 * Shader variable names that subclasses hand to the programs they build.
	 */
	public static final String POSITION = "position";
	public static final String INPUT_TEXTURE_COORDINATE = "inputTextureCoordinate";
	public static final String INPUT_IMAGE_TEXTURE = "inputImageTexture";
	public static final String INPUT_TEXTURE_COORDINATE_2 = "inputTextureCoordinate2";
	public static final String INPUT_IMAGE_TEXTURE_2 = "inputImageTexture2";

	// Parameters
	private List<SourceParamColor> paramsColor = new ArrayList<SourceParamColor>();
	private List<SourceParamNumeric> paramsNumeric = new ArrayList<SourceParamNumeric>();

	private List<SourceParam> paramsRest = new ArrayList<SourceParam>();

	private int resourceTitle;
	/**
	 * 0 when the one-argument constructor was used.
	 */
	private int resourceDrawable;

	protected Source(int resourceTitle, int resourceDrawable) {
		this.resourceTitle = resourceTitle;
		this.resourceDrawable = resourceDrawable;
	}

	protected Source(int resourceTitle) {
		this(resourceTitle, 0);
	}

	public int getResourceTitle() {
		return resourceTitle;
	}

	public int getResourceDrawable() {
		return resourceDrawable;
	}

	public Program buildProgram(Context context, Bitmap bitmap) {
		return buildProgram(context, TextureData.make(bitmap));
	}

	public Program buildProgram(Context context, int drawable) {
		return buildProgram(context, TextureData.make(context, drawable));
	}

	public Program buildProgram(Context context, Program last) {
		return buildProgram(context, TextureData.make(last));
	}

	/**
	 * Returns a new list in a fixed order: colour, then numeric, then the rest. The per-group
	 * getters return the live lists instead.
	 */
	public List<SourceParam> getAllParams() {
		List<SourceParam> res = new ArrayList<SourceParam>();
		res.addAll(getParamsColor());
		res.addAll(getParamsNumeric());
		res.addAll(getParamsRest());
		return res;
	}

	public List<SourceParamColor> getParamsColor() {
		return paramsColor;
	}

	public List<SourceParamNumeric> getParamsNumeric() {
		return paramsNumeric;
	}

	public List<SourceParam> getParamsRest() {
		return paramsRest;
	}

	public boolean addParam(SourceParam object) {
		return paramsRest.add(object);
	}

	public boolean addParamColor(int title, String name, int deflt) {
		return addParamColor(new SourceParamColor(title, name, SourceParamColor.Type.intp, deflt));
	}

	public boolean addParamRgb(int title, String name, int deflt) {
		return addParamColor(new SourceParamColor(title, name, SourceParamColor.Type.rgb, deflt));
	}

	/**
	 * Both the intp and rgb colour kinds land in the same colour list.
	 */
	private boolean addParamColor(SourceParamColor object) {
		return paramsColor.add(object);
	}

	public boolean addParamNumeric(int title, String name, float min, float max, float deflt) {
		return addParamNumeric(title, name, AtomicParamType.floatp, min, max, deflt);
	}

	public boolean addParamNumeric(int title, String name, AtomicParamType type, float min, float max, float deflt) {
		return addParamNumeric(new SourceParamNumeric(title, name, type, min, max, deflt));
	}

	/**
	 * Short form: a float from 0 to 1 that starts at 0.5.
	 */
	public boolean addParamNumeric(int title, String name) {
		return addParamNumeric(title, name, AtomicParamType.floatp, 0, 1, 0.5f);
	}

	public boolean addParamNumeric(SourceParamNumeric object) {
		return paramsNumeric.add(object);
	}

	/**
	 * True when there are no colour or numeric parameters; entries added through addParam are not
	 * counted.
	 */
	public boolean isAsap() {
		return paramsColor.isEmpty() && paramsNumeric.isEmpty();
	}

	public static Program chain(Context context, int drawable, Source... sources) {
		return chain(context, RscUtility.loadBitmap(context, drawable), sources);
	}

	public static Program chain(Context context, Bitmap data, Source... sources) {
		TextureData textureData = TextureData.make(data);
		return chain(context, textureData, sources);
	}

	/**
	 * Each source after the first reads the previous program through a Frame. For example, with
	 * sources A and B the result is B drawing A's output, and A draws the input texture. With no
	 * sources the result is null.
	 */
	public static Program chain(Context context, TextureData textureData, Source[] sources) {
		Program program = null;
		for (Source source : sources) {
			program = source.buildProgram(context, textureData);
			textureData = TextureData.make(program);
		}
		return program;
	}

	@Override
	public String toString() {
		// Lower-cased simple class name, so every SourceEffect instance gives the same text,
		// "sourceeffect".
		return this.getClass().getSimpleName().toLowerCase();
	}

}
