/*
 * Draws one texture through a vertex and fragment shader pair. Init runs from onSurfaceChanged: it
 * links the shaders, lays out the quad from the texture's intrinsic size and the viewport, and
 * initialises the texture and every registered parameter. Each onDrawFrame then runs prepare and
 * push, which bind the program, clear, upload the position, parameters and texture, draw a
 * triangle strip and unbind. Lookups by key fall back to the texture's own parameters, and the
 * default layout fits the texture inside the viewport.
 */
package com.fenlerel.msgs.gles.program;

import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.gles.params.Param;
import com.fenlerel.msgs.gles.params.ParamTexture;
import com.fenlerel.msgs.gles.params.ProgramParam;
import com.fenlerel.msgs.gles.utils.GlesUtility;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TexProgram implements Program {

  private String vertex;
  private String fragment;

  private int pid;

  private Position position;

  /**
   * Passed as the flip flag to Position.calculate, so a change only shows after the next init.
   */
  private boolean reversePos = false;

  private Texture texture;

  /**
   * A HashMap, so init, prepare and push visit the parameters in no fixed order.
   */
  private Map<String, ProgramParam> parameters = new HashMap<String, ProgramParam>();

  private Size viewport;

  public TexProgram(String vertex, String fragment, String positionName, String t0sampler, String t0coords) {
    this.vertex = vertex;
    this.fragment = fragment;

    this.texture = new Texture(Texture.TexIndex.t0.ordinal(), Texture.TexIndex.t0.getGlTexture(), t0sampler, t0coords);
    this.position = new Position(positionName, new Layout.FitInside(), Position.PROGRAM);
  }

  public boolean isReversePos() {
    return reversePos;
  }

  public void setReversePos(boolean reversePos) {
    this.reversePos = reversePos;
  }

  public Texture getTexture() {
    return texture;
  }

  public void setTexture(final TextureData textureData) {
    this.texture.setData(textureData);
  }

  @Override
  public void addParam(final String key, final Param programParam) {
    // A Param that is not a ProgramParam throws ClassCastException, and an existing key is
    // replaced.
    this.parameters.put(key, ProgramParam.class.cast(programParam));
  }

  public void setProgramLayout(RectF rectF) {
    // Like the overload below, the new layout only takes effect when the next init recalculates
    // the position.
    position.setLayout(new Layout.Exact(rectF));
  }

  public void setProgramLayout(Layout layout) {
    position.setLayout(layout);
  }

  @Override
  public Param findParam(final String key) {
    // Parameters registered here shadow texture parameters that use the same key.
    return parameters.containsKey(key) ? parameters.get(key) : texture.findParam(key);
  }

  public ParamTexture findAuxTexture(final String key) {
    Param param = findParam(key);
    if (param == null) {
      return null;
    } else {
      if (param instanceof ParamTexture) {
        return ParamTexture.class.cast(param);
      } else {
        // A key that resolves to a parameter of another type throws, while a null result is
        // returned as null.
        throw new RuntimeException();
      }
    }
  }

  @Override
  public void init(int vpWidth, int vpHeight) {
    viewport = new Size(vpWidth, vpHeight);
    // Every init loads and links the shaders again, so each surface change gets a new program id.
    pid = GlesUtility.loadProgram(vertex, fragment);
    position.init(pid);

    // The texture is sized to the computed quad. For example, a 200x100 image in a 100x100
    // viewport with FitInside gives 100x50.
    position.calculate(texture.getIntrinsicWidth(), texture.getIntrinsicHeight(), vpWidth, vpHeight, reversePos);
    texture.init(pid, position.getComputedWidth(), position.getComputedHeight());

    for (ProgramParam param : parameters.values()) {
      // Parameters get the texture's intrinsic size, not the quad's size, so a texel parameter
      // divides by image pixels.
      ProgramParam.class.cast(param).init(pid, texture.getIntrinsicWidth(), texture.getIntrinsicHeight());
    }

  }

  @Override
  public void prepare() {
    texture.prepare();

    for (ProgramParam param : parameters.values()) {
      ProgramParam.class.cast(param).prepare();
    }
  }

  @Override
  public void push() {
    // The viewport is set in init, so push before init throws NullPointerException.
    GlesUtility.setViewport(viewport.width(), viewport.height());
    GlesUtility.useProgram(pid);

    // Clearing first gives the area outside the quad a fixed background.
    GlesUtility.clearColor(0xffffffff);

    position.push();
    for (ProgramParam param : parameters.values()) {
      ProgramParam.class.cast(param).push();
    }
    texture.push();

    GlesUtility.drawTriangleStrip();
    // Unbinding leaves no program bound for other drawing on the same context.
    GlesUtility.useProgram(0);
  }

  @Override
  public int getIntrinsicWidth() {
    return texture.getIntrinsicWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return texture.getIntrinsicHeight();
  }

  @Override
  public void destroy() {
    texture.destroy();
  }

  @Override
  public void resetParams() {
    for (ProgramParam param : parameters.values()) {
      param.reset();
    }

    // Own parameters are reset first, then the texture's parameters.
    texture.resetParams();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Each size change reinitialises the whole program from scratch.
    init(width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    prepare();
    push();
  }
}
