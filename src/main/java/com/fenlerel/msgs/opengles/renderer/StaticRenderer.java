package com.fenlerel.msgs.opengles.renderer;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

import com.fenlerel.msgs.common.geometry.Size;

import java.nio.Buffer;
import java.nio.MappedByteBuffer;

/**
 * Draws a Renderer offscreen, on an EGL pbuffer of fixed size, and reads the pixels back as RGBA
 * bytes. Each process sets up its own context on the calling thread and frees it, with the
 * renderer's GL objects, before returning.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class StaticRenderer {
    /**
     * ES 2.0 renderable, pbuffer-capable, 8 bits per channel, so each pixel reads back as exactly
     * four RGBA bytes.
     */
    private static final int[] CONFIG_ATTRIBS = {
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_NONE};

    private int width;
    private int height;
    private Renderer renderer;

    public StaticRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Renders one frame into the buffer, which needs room for width * height * 4 bytes from its
     * position. The first row written is the bottom one, so items whose output should read upright
     * flip their texture positions vertically.
     */
    public void process(Buffer buffer) {
        EGLDisplay display = initDisplay();
        EGLConfig config = chooseConfig(display);
        EGLContext context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // The context and surface are checked together; if either failed, the call ends before
        // anything is drawn.
        if (context == null || context == EGL14.EGL_NO_CONTEXT || surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("EGL pbuffer setup failed: " + EGL14.eglGetError());
        }
        try {
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
            }
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
            renderer.onDrawFrame(null);
            // Waits until all drawing is done before the pixels are read.
            GLES20.glFinish();
            // Writes from the buffer's current position; e.g. 100 x 50 needs 20000 bytes.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            // The context goes away below, so its programs and textures are freed now.
            renderer.release();
        } finally {
            // Runs even when drawing throws; the context is unbound from this thread before the
            // surface and context are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
    }

    /**
     * Renders a copy of the item over a width x height image: main fills the t0 slot, secondary
     * (may be null) the t1 slot, and the result goes to out as RGBA rows from the top.
     */
    public static void process(MappedByteBuffer out, TexturedRendererItem item, int width, int height, TexResource main, TexResource secondary) {
        // A copy is drawn, so the caller's item keeps its own bounds and slot textures.
        TexturedRendererItem copy = (TexturedRendererItem) item.copy();
        copy.setBounds(new RectF(0, 0, width, height));
        // Flipped coordinates make the bottom-up read-back come out upright.
        copy.setTexture(TexPrototype.t0, new RendererTex(main, Fit.buildPosition(0, true, false)));
        copy.setTexture(TexPrototype.t1, new RendererTex(secondary, Fit.buildPosition(0, true, false)));

        Renderer renderer = new Renderer();
        renderer.addItem(copy);
        StaticRenderer staticRenderer = new StaticRenderer(width, height);
        staticRenderer.setRenderer(renderer);
        // Rewound, since the read-back writes from the buffer's position.
        out.position(0);
        staticRenderer.process(out);
    }

    /**
     * The largest pbuffer the device offers for the renderer's config.
     */
    public static Size queryMaxOffscreenBufferSize() {
        EGLDisplay display = initDisplay();
        EGLConfig config = chooseConfig(display);
        int[] value = new int[2];
        if (!EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_MAX_PBUFFER_WIDTH, value, 0)
                || !EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_MAX_PBUFFER_HEIGHT, value, 1)) {
            throw new RuntimeException("eglGetConfigAttrib failed: " + EGL14.eglGetError());
        }
        // value[0] holds the width, value[1] the height.
        return new Size(value[0], value[1]);
    }

    /**
     * The display is initialised, not terminated afterwards: other contexts of the process (a
     * GLSurfaceView) may use it at the same time.
     */
    private static EGLDisplay initDisplay() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
        }
        return display;
    }

    private static EGLConfig chooseConfig(EGLDisplay display) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is used.
        if (!EGL14.eglChooseConfig(display, CONFIG_ATTRIBS, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("eglChooseConfig failed: " + EGL14.eglGetError());
        }
        return configs[0];
    }
}
