/*
 * Supplies the GL texture that a Texture samples, in three forms. The first is a bitmap, uploaded
 * once and re-uploaded when it changes. The second is the offscreen render of another program. The
 * third is an Android media effect applied to another source's texture. Each form follows the same
 * cycle: init creates GL objects, prepare brings the texture up to date before drawing, and
 * destroy frees them. Frame and BuiltEffect forward init, prepare, destroy, sizes and parameters
 * to what they wrap, so sources nest into chains; init and prepare need a current GL context.
 */
package com.fenlerel.msgs.gles.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;

import com.fenlerel.msgs.gles.params.Param;
import com.fenlerel.msgs.gles.utils.GlesUtility;
import com.fenlerel.msgs.gles.utils.RscUtility;

import java.util.HashMap;
import java.util.Map;

public abstract class TextureData {

	public static TextureData make(Context context, int drawable) {
		return new Image(context, drawable);
	}

	public static TextureData make(Bitmap data) {
		return new Image(data);
	}

	public static TextureData make(Program program) {
		return new Frame(program);
	}

	/**
	 * Returns the concrete BuiltEffect type so callers can add effect parameters before init.
	 */
	public static BuiltEffect make(TextureData data, String effect) {
		return new BuiltEffect(data, effect);
	}

	public abstract void init();

	public abstract void destroy();

	public abstract void prepare();

	public abstract boolean isReversed();

	public abstract Param findParam(String name);

	public abstract void addParam(String name, Param param);

	public abstract void resetParams();

	public abstract int getId();

	public abstract int getIntrinsicWidth();

	public abstract int getIntrinsicHeight();

	private static class Image extends TextureData {

		/**
		 * Bitmap generation seen at the last upload; a different value in prepare means the pixels
		 * changed and triggers a re-upload.
		 */
		private int generationId;
		private int texId;

		private Bitmap bitmap;

		public Image(Context context, int rsc) {
			this(RscUtility.loadBitmap(context, rsc));
		}

		public Image(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public int getId() {
			return texId;
		}

		@Override
		public void init() {
			texId = GlesUtility.genTex();
			GlesUtility.initTex(getId(), bitmap);
			// Recorded after the upload so the first prepare does not upload the same pixels
			// again.
			generationId = bitmap.getGenerationId();
		}

		@Override
		public void prepare() {
			if (generationId != bitmap.getGenerationId()) {
				GlesUtility.updateTex(texId, bitmap);
				generationId = bitmap.getGenerationId();
			}
		}

		@Override
		public boolean isReversed() {
			return false;
		}

		@Override
		public int getIntrinsicWidth() {
			return bitmap.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return bitmap.getHeight();
		}

		@Override
		public Param findParam(String name) {
			return null;
		}

		@Override
		public void addParam(String name, Param param) {
			// A bitmap takes no parameters, so adding one throws and findParam returns null.
			throw new RuntimeException();
		}

		@Override
		public void destroy() {
			generationId = 0;
			GlesUtility.deleteTexture(texId);
			// -1 marks that no texture is held.
			texId = -1;
		}

		@Override
		public void resetParams() {

		}

	}

	private static class Frame extends TextureData {

		private int texId;
		private int frameId;

		private Program program;

		public Frame(Program program) {
			this.program = program;
		}

		@Override
		public int getId() {
			return texId;
		}

		@Override
		public void init() {
			// The wrapped program is initialised at its own size, and a target texture of the same
			// size is attached to a new framebuffer, so drawing into frameId fills texId.
			program.init(getIntrinsicWidth(), getIntrinsicHeight());
			texId = GlesUtility.genTex(getIntrinsicWidth(), getIntrinsicHeight());
			frameId = GlesUtility.genFrame();
			GlesUtility.bindTexAndFrame(texId, frameId);
		}

		@Override
		public void prepare() {
			// The wrapped program updates its own inputs first, which recurses down a chain of
			// frames.
			program.prepare();
			// Draws the program into the framebuffer over a white clear, then rebinds 0 so later
			// drawing goes to the default framebuffer again.
			GlesUtility.bindFrameBuffer(frameId);
			GlesUtility.clearColor(Color.WHITE);
			program.push();
			GlesUtility.bindFrameBuffer(0);
		}

		@Override
		public boolean isReversed() {
			// Reports true for framebuffer output so coordinate calculation can treat it
			// differently from bitmap uploads.
			return true;
		}

		@Override
		public int getIntrinsicWidth() {
			return program.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return program.getIntrinsicHeight();
		}

		@Override
		public Param findParam(String name) {
			return program.findParam(name);
		}

		@Override
		public void addParam(String name, Param param) {
			program.addParam(name, param);
		}

		@Override
		public void destroy() {
			GlesUtility.deleteTexture(texId);
			GlesUtility.deleteFrame(frameId);
			texId = -1;
			frameId = -1;
			program.destroy();
		}

		@Override
		public void resetParams() {
			program.resetParams();
		}
	}

	public static class BuiltEffect extends TextureData {
		private String effectName;

		private int texId;
		private Effect effect;
		private EffectContext effectContext;
		/**
		 * Keyed by effect parameter name; every entry is pushed to the effect on each prepare.
		 */
		private Map<String, Param> parameters = new HashMap<String, Param>();
		private TextureData data;

		public BuiltEffect(TextureData data, String name) {
			this.data = data;
			this.effectName = name;
		}

		@Override
		public void addParam(String name, Param instance) {
			this.parameters.put(name, instance);
		}

		@Override
		public boolean isReversed() {
			return data.isReversed();
		}

		@Override
		public void destroy() {
			// Tears down the wrapped data first, then its own output texture, effect and effect
			// context.
			data.destroy();
			GlesUtility.deleteTexture(texId);
			texId = -1;
			effect.release();
			effect = null;
			effectContext.release();
			effectContext = null;
		}

		@Override
		public void resetParams() {
			for (Param param : parameters.values()) {
				param.reset();
			}
		}

		@Override
		public int getId() {
			return texId;
		}

		@Override
		public void init() {
			// The effect context binds to the GL context current on this thread, so init has to
			// run on the GL thread.
			effectContext = EffectContext.createWithCurrentGlContext();
			EffectFactory effectFactory = effectContext.getFactory();
			effect = effectFactory.createEffect(effectName);
			// The output size comes from the wrapped data, which knows its size before its own
			// init: from the bitmap for an image, or from the program for a frame.
			texId = GlesUtility.genTex(getIntrinsicWidth(), getIntrinsicHeight());
			data.init();
		}

		@Override
		public void prepare() {
			data.prepare();

			// Update values
			for (String key : parameters.keySet()) {
				// Values are set every frame, so a Param changed elsewhere takes effect on the
				// next prepare.
				effect.setParameter(key, parameters.get(key).getValue());
			}

			// Reads the wrapped data's texture and writes the result into texId at the same width
			// and height.
			effect.apply(data.getId(), getIntrinsicWidth(), getIntrinsicHeight(), texId);
		}

		@Override
		public int getIntrinsicWidth() {
			return data.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return data.getIntrinsicHeight();
		}

		@Override
		public Param findParam(String name) {
			return parameters.get(name);
		}

	}
}
