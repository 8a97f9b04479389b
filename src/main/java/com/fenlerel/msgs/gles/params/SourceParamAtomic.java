/*
 * Describes a single-uniform parameter by its upload type and default value, and passes the title
 * and key to SourceParam.
 */
package com.fenlerel.msgs.gles.params;

public class SourceParamAtomic extends SourceParam {

  private AtomicParamType type;
  private Object deflt;

  public SourceParamAtomic(int title, String key, AtomicParamType type, Object deflt) {
    super(title, key);
    this.type = type;
    this.deflt = deflt;
  }

  public AtomicParamType getType() {
    return type;
  }

  public Object getDeflt() {
    return deflt;
  }
}
