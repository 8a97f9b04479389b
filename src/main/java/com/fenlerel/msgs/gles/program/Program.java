/*
 * Renderer contract for a shader program: sizing through init, per-frame prepare and push, an
 * intrinsic content size, cleanup, and a parameter registry keyed by name.
 */
package com.fenlerel.msgs.gles.program;

import android.opengl.GLSurfaceView;

import com.fenlerel.msgs.gles.params.Param;

public interface Program extends GLSurfaceView.Renderer {

  public void init(int width, int height);

  public void prepare();

  public void push();

  public int getIntrinsicWidth();

  public int getIntrinsicHeight();

  public void destroy();

  public void addParam(final String key, final Param programParam);

  public Param findParam(final String key);

  public void resetParams();
}
