/*
 * Describes a color parameter with an integer default color and one of two upload styles.
 */
package com.fenlerel.msgs.gles.params;

public final class SourceParamColor extends SourceParam {
  public enum Type {
    rgb,
    intp
  }

  private Type type;

  private int deflt;

  public SourceParamColor(int title, String key, Type type, int deflt) {
    super(title, key);
    this.deflt = deflt;
    this.type = type;
  }

  public Type getType() {
    return type;
  }

  public int getDeflt() {
    return deflt;
  }

  public AtomicParamType getAtomicParamType() {
    // An intp color is pushed as one integer uniform. The rgb style is pushed as three normalized
    // floats.
    return type == Type.intp ? AtomicParamType.color : AtomicParamType.rgb;
  }
}
