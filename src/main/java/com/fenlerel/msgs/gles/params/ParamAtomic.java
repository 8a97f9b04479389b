/*
 * Binds one named uniform to a value and an AtomicParamType. Init looks up the uniform's location
 * in a linked program, push uploads the current value through the type, and destroy releases the
 * uniform.
 */
package com.fenlerel.msgs.gles.params;

import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.gles.program.Uniform;

public class ParamAtomic extends ParamSimple implements ProgramParam {
  private Uniform uniform;
  private AtomicParamType type;
  private Size size;

  public ParamAtomic(final String key, final Object deflt, final AtomicParamType type) {
    super(deflt);
    uniform = new Uniform(key);
    this.type = type;
  }

  public Size getSize() {
    return size;
  }

  @Override
  public void init(final int pid, final int w, final int h) {
    uniform.init(pid);
    // The size given to init is only recorded, so getSize returns null until init has run.
    this.size = new Size(w, h);
  }

  @Override
  public void prepare() {
  }

  @Override
  public void push() {
    type.push(uniform.getId(), getValue());
  }

  @Override
  public void destroy() {
    uniform.destroy();
  }

  public Uniform getUniform() {
    return uniform;
  }
}
