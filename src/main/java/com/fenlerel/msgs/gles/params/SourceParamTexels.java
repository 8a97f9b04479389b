/*
 * A float-typed numeric description that also names the two uniforms that receive the value,
 * scaled per axis.
 */
package com.fenlerel.msgs.gles.params;

import com.fenlerel.msgs.common.geometry.Size;

public class SourceParamTexels extends SourceParamNumeric {

  private String texW;
  private String texH;

  public SourceParamTexels(int title, String key, String texW, String texH, final float min, final float max, final float deflt) {
    super(title, key, AtomicParamType.floatp, min, max, deflt);
    this.texW = texW;
    this.texH = texH;
  }

  public String getTexW() {
    return texW;
  }

  public String getTexH() {
    return texH;
  }

  public void pushTexels(final int uniformTexWidth, final int uniformTexHeight, final float val, final Size parentSize) {
    // Each axis gets the value divided by that axis size, e.g. 4 over a 200x100 size pushes 0.02
    // and 0.04. A zero size gives an infinite or NaN result under float division.
    AtomicParamType.floatp.push(uniformTexWidth, val / parentSize.width());
    AtomicParamType.floatp.push(uniformTexHeight, val / parentSize.height());
  }
}
