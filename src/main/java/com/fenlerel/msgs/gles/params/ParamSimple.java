package com.fenlerel.msgs.gles.params;

/**
 * A plain value with a default; reset puts the default back.
 */
public class ParamSimple implements Param {
  private Object deflt;
  private Object value;

  public ParamSimple(final Object deflt) {
    this.deflt = deflt;
    // The value starts at the default, so a reset right away changes nothing.
    this.value = deflt;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void setValue(final Object val) {
    // Any object, null included, is taken without a type check.
    this.value = val;
  }

  @Override
  public void reset() {
    value = deflt;
  }
}
