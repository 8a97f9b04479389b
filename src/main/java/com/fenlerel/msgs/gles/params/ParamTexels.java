/*
 * Holds one float and uploads it as two uniforms, the value divided by the width and by the height
 * recorded at init. Push reads that size, so init must come first. The value starts at, and reset
 * returns to, the source's default.
 */
package com.fenlerel.msgs.gles.params;

import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.gles.program.Uniform;

public class ParamTexels implements Param, ProgramParam {

  private Uniform uniformW;
  private Uniform uniformH;

  private SourceParamTexels texels;
  private float value;
  private Size size;

  public ParamTexels(SourceParamTexels texels) {
    this.texels = texels;

    uniformW = new Uniform(texels.getTexW());
    uniformH = new Uniform(texels.getTexH());

    setValue(texels.getDeflt());
  }

  @Override
  public void init(int pid, int w, int h) {
    this.size = new Size(w, h);
    this.uniformW.init(pid);
    this.uniformH.init(pid);
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void setValue(Object value) {
    // Only a boxed Float is accepted. An Integer or Double throws ClassCastException, and null
    // throws NullPointerException on unboxing.
    this.value = Float.class.cast(value);
  }

  @Override
  public void reset() {
    setValue(texels.getDeflt());
  }

  @Override
  public void prepare() {
  }

  @Override
  public void push() {
    texels.pushTexels(uniformW.getId(), uniformH.getId(), Float.class.cast(getValue()), size);
  }

  @Override
  public void destroy() {
    uniformW.destroy();
    uniformH.destroy();
  }
}
