package com.fenlerel.msgs.gles.program;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.fenlerel.msgs.common.geometry.Size;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ProgramView extends GLSurfaceView {
  private final WrapperRenderer wrapperRenderer;

  public ProgramView(Context context, Program program) {
    super(context);

    // GL error checking and call logging are on for every call, which slows rendering.
    setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
    setEGLContextClientVersion(2);
    // Asks for an RGBA8888 surface with a 16-bit depth buffer and no stencil buffer.
    setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    wrapperRenderer = new WrapperRenderer();
    setRenderer(wrapperRenderer);
    setProgram(program);
    // Draws only on requestRender, so changes to params need an explicit redraw.
    setRenderMode(RENDERMODE_WHEN_DIRTY);
  }

  /**
   * Runs on the GL thread, where the old program's GL objects can be freed.
   */
  public void setProgram(final Program program) {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        wrapperRenderer.setProgram(program);
      }
    });
  }

  public void destroy() {
    queueEvent(new Runnable() {
      @Override
      public void run() {
        wrapperRenderer.getProgram().destroy();
      }
    });
  }

  private class WrapperRenderer implements GLSurfaceView.Renderer {
    private Size viewport;
    private Program program;
    private boolean isDirty = true;

    public Program getProgram() {
      return program;
    }

    /**
     * Called on the GL thread, which destroys the old program there.
     */
    public void setProgram(Program program) {
      if (this.program != null) {
        this.program.destroy();
        this.program = null;
      }

      this.program = program;
      isDirty = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      viewport = new Size(width, height);
      // a new or resized surface needs the program initialised again
      isDirty = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
      // a newly set program is initialised on the GL thread before its first frame
      if (isDirty) {
        // Runs the program's surface callbacks again so that a program swapped in after surface
        // creation still gets initialised; this needs a viewport, so onSurfaceChanged must have
        // run first.
        program.onSurfaceCreated(gl, null);
        program.onSurfaceChanged(gl, viewport.getWidth(), viewport.getHeight());
        isDirty = false;
      }
      program.onDrawFrame(gl);
    }
  }
}
