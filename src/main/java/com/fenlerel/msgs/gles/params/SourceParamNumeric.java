/*
 * Describes a numeric parameter by its value range, default and upload type, plus a separate
 * display range and a unit label.
 */
package com.fenlerel.msgs.gles.params;

public class SourceParamNumeric extends SourceParam {
  /**
   * Unit text that goes with the display range.
   */
  private String measure;
  private float uiMin;
  private float uiMax;

  private float min;
  private float max;
  private float deflt;

  /**
   * Stored for callers. Nothing in this class applies it.
   */
  private AtomicParamType type;

  public SourceParamNumeric(final int title, final String key, final AtomicParamType type, final float min, final float max, final float deflt) {
    // Defaults the display range to 0..100 with "%" as its unit.
    this(title, key, type, min, max, deflt, 0, 100, "%");
  }

  /**
   * The value range and the display range are kept independent, and neither is checked against the
   * other or against the default.
   */
  public SourceParamNumeric(final int title, final String key, final AtomicParamType type, final float min, final float max, final float deflt, final float uiMin, final float uiMax, final String measure) {
    super(title, key);

    this.measure = measure;

    this.min = min;
    this.max = max;
    this.deflt = deflt;

    this.type = type;

    this.uiMin = uiMin;
    this.uiMax = uiMax;
  }

  public String getMeasure() {
    return measure;
  }

  public float getUiMin() {
    return uiMin;
  }

  public float getUiMax() {
    return uiMax;
  }

  public AtomicParamType getType() {
    return type;
  }

  public float getMin() {
    return min;
  }

  public float getMax() {
    return max;
  }

  public float getDeflt() {
    return deflt;
  }
}
