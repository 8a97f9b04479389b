/*
 * Adapts a Texture to the parameter lifecycle by forwarding init, prepare, push and destroy to it.
 * The texture unit and GL constant come from the TexIndex, and the shader names come from the
 * source. The value methods do nothing: getValue is always null.
 */
package com.fenlerel.msgs.gles.params;

import com.fenlerel.msgs.gles.program.Texture;
import com.fenlerel.msgs.gles.program.TextureData;

public class ParamTexture implements ProgramParam {
  private Texture texture;

  public ParamTexture(SourceParamTexture paramTexture, Texture.TexIndex texIndex, TextureData data) {
    texture = new Texture(texIndex.ordinal(), texIndex.getGlTexture(), paramTexture.getNameSampler(), paramTexture.getNameCoords(), data);
  }

  @Override
  public void init(int pid, int w, int h) {
    texture.init(pid, w, h);
  }

  @Override
  public void prepare() {
    texture.prepare();
  }

  @Override
  public void push() {
    texture.push();
  }

  @Override
  public void destroy() {
    texture.destroy();
  }

  @Override
  public Object getValue() {
    return null;
  }

  @Override
  public void setValue(Object value) {
  }

  @Override
  public void reset() {
  }

  public Texture getTexture() {
    return texture;
  }
}
