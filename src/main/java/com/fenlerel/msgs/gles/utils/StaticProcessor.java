package com.fenlerel.msgs.gles.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

import com.fenlerel.msgs.gles.program.Program;

import java.nio.ByteBuffer;

/**
 * Runs a program offscreen, on an EGL pbuffer the size of the output bitmap, and copies each
 * rendered frame into that bitmap. The context stays current on the thread that last processed,
 * so the program can free its GL objects there before destroy.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class StaticProcessor {
  private Program program;
  private Bitmap output;
  private ByteBuffer pixels;

  private EGLDisplay display;
  private EGLContext context;
  private EGLSurface surface;

  /**
   * Sets up the pbuffer and initialises the program for the bitmap's size.
   */
  StaticProcessor(Program program, Bitmap output) {
    this.program = program;
    this.output = output;
    int width = output.getWidth();
    int height = output.getHeight();
    // Four bytes per pixel matches the RGBA read. An ARGB_8888 output bitmap needs exactly this
    // many bytes in copyPixelsFromBuffer.
    pixels = ByteBuffer.allocateDirect(width * height * 4);

    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    // The major and minor version go into slots 0 and 1 of the same array.
    if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
      throw new RuntimeException("eglInitialize failed");
    }
    int[] configAttribs = {
          EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
          EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
          EGL14.EGL_RED_SIZE, 8,
          EGL14.EGL_GREEN_SIZE, 8,
          EGL14.EGL_BLUE_SIZE, 8,
          EGL14.EGL_ALPHA_SIZE, 8,
          EGL14.EGL_NONE};
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    // Only one config is asked for; a true result with zero configs means none matches.
    if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
      throw new RuntimeException("eglChooseConfig failed");
    }
    // Client version 2 matches the ES2 renderable type asked for above.
    context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
          new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    surface = EGL14.eglCreatePbufferSurface(display, configs[0],
          new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    if (context == null || context == EGL14.EGL_NO_CONTEXT || surface == null || surface == EGL14.EGL_NO_SURFACE) {
      throw new RuntimeException("EGL pbuffer setup failed: " + EGL14.eglGetError());
    }
    // The context must be current before the program creates its GL objects below.
    makeCurrent();

    // No GLSurfaceView is involved, so the GL10 and config arguments are null, and the program
    // must not use them.
    program.onSurfaceCreated(null, null);
    program.onSurfaceChanged(null, width, height);
  }

  private void makeCurrent() {
    if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
      throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
    }
  }

  /**
   * Draws one frame of the program and copies it into the output bitmap. The rows come back
   * bottom-up, so a program that should read upright flips its positions (TexProgram's
   * reversePos).
   */
  public void process() {
    // The context is made current on every call, since another context may have become current on
    // this thread in between.
    makeCurrent();
    program.onDrawFrame(null);
    // Drawing completes before the pixels are read.
    GLES20.glFinish();
    // glReadPixels writes from the buffer's position and copyPixelsFromBuffer reads from it, so
    // the buffer is rewound before each.
    pixels.position(0);
    // RGBA bytes are the memory order of an ARGB_8888 bitmap, so no channel swap is needed.
    GLES20.glReadPixels(0, 0, output.getWidth(), output.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    pixels.position(0);
    output.copyPixelsFromBuffer(pixels);
  }

  /**
   * Releases the context and the pbuffer; the program must not draw afterwards.
   */
  public void destroy() {
    // The context is released from this thread before the surface and the context are destroyed.
    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
    EGL14.eglDestroySurface(display, surface);
    EGL14.eglDestroyContext(display, context);
    surface = null;
    context = null;
    pixels = null;
  }
}
