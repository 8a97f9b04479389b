/*
 * Minimal contract for an untyped value that can be read, set and reset.
 */
package com.fenlerel.msgs.gles.params;

public interface Param {
  public Object getValue();

  public void setValue(final Object val);

  public void reset();
}
