/*
 * Implements the GLSurfaceView callbacks for an ordered list of RendererItems and serves as their
 * DrawContext, handing out the surface size, the world-to-surface matrix and shader locations.
 * Surface creation sets global GL state, reads the maximum texture size and lets each item create
 * its resources. A size change stores the size, sets the viewport, and notifies the listener and
 * then the items. Each frame clears the screen, sets blending, draws the items in insertion order
 * and finally calls the draw listener. release frees the items and flags the next frame to rerun
 * their size handling.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer, DrawContext {
	public static final MsgsLogger logger = MsgsLogger.get(Renderer.class);

	private List<RendererItem> items = new ArrayList<RendererItem>();
	private int width, height;
	private final RendererLocations locations = new RendererLocations();
	private Matrix worldOnSurface = new Matrix();
	/**
	 * Applied only in onSurfaceCreated, so a new value takes effect at the next surface creation.
	 */
	private int clearColor = Color.RED;
	private OnDrawListener onDrawListener;
	private OnSurfaceChangedListener onSurfaceChangedListener;
	private OnProgramsLoadedListener onProgramsLoadedListener;
	private boolean released = false;
	private int maxTextureSize;

	public int getMaxTextureSize() {
		return maxTextureSize;
	}

	/**
	 * Items receive onSurfaceCreated only here, so an item added later gets no creation call until
	 * the surface is created again.
	 */
	@Override public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
		GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f, Color.blue(clearColor) / 255f, 1.0f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);

		int[] params = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, params, 0);
		// Stays 0 until the surface has been created.
		maxTextureSize = params[0];
		logger.debug("GL_MAX_TEXTURE_SIZE", maxTextureSize);

		long start = System.currentTimeMillis();
		logger.debug("programs load start");
		for (RendererItem item : items) {
			item.onSurfaceCreated(this);
		}

		logger.debug("all programs loaded in ", System.currentTimeMillis() - start);
		if (onProgramsLoadedListener != null)
			onProgramsLoadedListener.onProgramsLoaded();
	}

	@Override public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		GLES20.glViewport(0, 0, width, height);
		// The listener runs before the items, so ProgramRendererGrid can set bounds that the items
		// then see.
		if (onSurfaceChangedListener != null)
			onSurfaceChangedListener.onSurfaceChanged(width, height);
		onItemsSurfaceChanged();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// After release, the first frame reruns each item's onSurfaceChanged before drawing.
		if (released) {
			released = false;
			onItemsSurfaceChanged();
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glEnable(GLES20.GL_BLEND);
		// If the blend setup fails, the error is logged and the frame is still drawn.
		try {
			// enables layer blending
			// keeps the src alpha unaffected by dst alpha
			GLES20.glBlendEquationSeparate(GLES20.GL_FUNC_ADD, GLES20.GL_FUNC_ADD);
			GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ZERO);
		} catch (Throwable t) {
			logger.error(t);
		}
		int idx = 0;
		for (RendererItem layer : items) {
			// Each item is guarded on its own, so one failing item is logged while the rest still
			// draw.
			try {
				layer.onSurfaceDraw(this);
				idx++;
			} catch (Throwable t) {
				logger.error(t);
			}
		}
		// Runs after the items are drawn, so a matrix set here, as the grid animation does, shows
		// on the next frame.
		if (onDrawListener != null)
			onDrawListener.onDraw();
	}

	private void onItemsSurfaceChanged() {
		for (RendererItem layer : items)
			layer.onSurfaceChanged(this);
	}

	public void release() {
		logger.debug("releasing renderer");
		locations.release();
		for (RendererItem item : items) {
			item.release();
		}
		released = true;
	}

	public RendererLocations getLocations() {
		return locations;
	}

	public void setClearColor(int clearColor) {
		this.clearColor = clearColor;
	}

	public void setOnDrawListener(OnDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}

	public void setOnSurfaceChangedListener(OnSurfaceChangedListener onSurfaceChangedListener) {
		this.onSurfaceChangedListener = onSurfaceChangedListener;
	}

	public void setOnProgramsLoadedListener(OnProgramsLoadedListener onProgramsLoadedListener) {
		this.onProgramsLoadedListener = onProgramsLoadedListener;
	}

	public static interface OnSurfaceChangedListener {
		void onSurfaceChanged(int width, int height);
	}

	public static interface OnDrawListener {
		void onDraw();
	}
	public static interface OnProgramsLoadedListener {
		void onProgramsLoaded();
	}

	/**
	 * Stores the matrix as given and lets every item react to it.
	 */
	public void setWorldOnSurface(Matrix worldOnSurface) {
		this.worldOnSurface = worldOnSurface;

		for (RendererItem layer : items)
			layer.onWorldOnSurfaceChanged(this);
	}

	public void addItem(RendererItem item) {
		items.add(item);
	}

	@Override public int getWidth() {
		return width;
	}

	@Override public int getHeight() {
		return height;
	}

	@Override public Matrix getWorldOnSurface() {
		return worldOnSurface;
	}

	@Override public int getAttribute(String name) {
		return getLocations().getAttribute(name);
	}

	@Override public int getUniform(String name) {
		return getLocations().getUniform(name);
	}

}
