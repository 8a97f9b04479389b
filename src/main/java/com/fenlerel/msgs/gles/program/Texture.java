/*
 * Connects one texture source to a shader program: it holds the data to sample, the
 * texture-coordinate attribute and the sampler uniform. init must run with a linked program id
 * before prepare or push. It looks up the uniform, works out coordinates from the data's size and
 * the program's size, creates the GL texture and sets its wrap mode. prepare lets the data refresh
 * its pixels. push then uploads coordinates, activates the unit, binds the data's texture and
 * points the sampler at that unit.
 */
package com.fenlerel.msgs.gles.program;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.fenlerel.msgs.gles.params.Param;
import com.fenlerel.msgs.gles.utils.GlesUtility;

/**
 * Texture is on top of some data, it has name, index, position, repeat mode and
 * link on texture sampler.
 */
public class Texture {

	/**
	 * Maps a slot to its GL texture unit constant; t0 gives GL_TEXTURE0 and so on up to t5.
	 */
	public enum TexIndex {
		t0(GLES20.GL_TEXTURE0), t1(GLES20.GL_TEXTURE1), t2(GLES20.GL_TEXTURE2), t3(GLES20.GL_TEXTURE3), t4(
				GLES20.GL_TEXTURE4), t5(GLES20.GL_TEXTURE5);
		private int glTexture;

		TexIndex(int glTexture) { this.glTexture = glTexture; }

		public int getGlTexture() { return glTexture; }
	}

	public enum Repeat {

		// Moving UV outside [0,1] clamp to edge value
		clamp(GLES20.GL_CLAMP_TO_EDGE),

		// Moving UV outside [0,1] re-take values from opposite
		repeat(GLES20.GL_REPEAT),

		// Moving UV outside [0,1] re-take mirror values
		mirror(GLES20.GL_MIRRORED_REPEAT);

		int gles;

		Repeat(int gles) { this.gles = gles; }

		public int getGles() { return gles; }
	}

	public Position position;
	public TextureData data;

	/**
	 * Unit number written into the sampler uniform in push; the sampler reads whichever unit this
	 * names, so pairing 1 with GL_TEXTURE1 makes it read the texture bound in push.
	 */
	private int glIndex;
	private int glName;
	private Uniform uniformSampler;
	/**
	 * Wrap mode is applied only in init, so changing it later has no effect until init runs again.
	 */
	private Repeat repeat = Repeat.clamp;

	public Texture(int glIndex, int glName, String samperName, String positionName, TextureData data) {
		this.glIndex = glIndex;
		this.glName = glName;
		this.uniformSampler = new Uniform(samperName);
		// Coordinates start matched to the whole program area; setLayout can swap the layout
		// before init calculates them.
		this.position = new Position(positionName, new Layout.MatchParent(), Position.TEXTURE);
		this.data = data;
	}

	public Texture(int glIndex, int glName, String samperName, String positionName) {
		this(glIndex, glName, samperName, positionName, null);
	}

	public void setData(Bitmap data) {
		setData(TextureData.make(data));
	}

	public void setData(Program program) {
		setData(TextureData.make(program));
	}

	public void setData(TextureData data) {
		this.data = data;
	}

	public void setLayout(Layout layout) {
		position.setLayout(layout);
	}

	public void setRepeat(Repeat repeat) {
		this.repeat = repeat;
	}

	public int getIntrinsicWidth() {
		return data.getIntrinsicWidth();
	}

	public int getIntrinsicHeight() {
		return data.getIntrinsicHeight();
	}

	public void init(int pid, int programWidth, int programHeight) {
		position.init(pid);
		// The data's reversed flag is passed along so the coordinate calculation can account for
		// frame output as opposed to bitmap uploads.
		position.calculate(data.getIntrinsicWidth(), data.getIntrinsicHeight(), programWidth, programHeight,
				data.isReversed());

		uniformSampler.init(pid);

		data.init();

		// Comes after data.init, because the texture id does not exist until then.
		GlesUtility.configTex(data.getId(), repeat.getGles());
	}

	public void prepare() {
		data.prepare();
	}

	public void push() {
		position.push();

		// bind texture
		GLES20.glActiveTexture(glName);
		GlesUtility.checkGlError("glActiveTexture");
		// Binds the data's texture into the unit that was just activated.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data.getId());
		GlesUtility.checkGlError("glBindTexture");

		// bind sampler
		GLES20.glUniform1i(uniformSampler.getId(), glIndex);
	}

	public Param findParam(String name) {
		return data.findParam(name);
	}

	/**
	 * After this the data's GL objects are released, and init must run again before push.
	 */
	public void destroy() {
		position.destroy();
		data.destroy();
	}

	public void resetParams() {
		data.resetParams();
	}

}
