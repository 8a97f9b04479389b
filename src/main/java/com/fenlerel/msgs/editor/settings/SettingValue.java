/*
 * A numeric setting that stores a float value and maps it linearly between its model range and an
 * integer UI range, with a step and a suffix for display. The stored value is not clamped to
 * either range. Static factories build the common percent and pixel cases.
 */
package com.fenlerel.msgs.editor.settings;

import android.content.Context;

/**
 *
 * Defines settings structure for tool settings
 */
public class SettingValue extends Setting {

  private final String valueSuffix;

  private final int minValueUI;

  private final int maxValueUI;

  private final int stepValueUI;

  private float value;

  private final float minValue;

  private final float maxValue;

  public SettingValue(Listener tool, String title, String description,
      float minValue, float maxValue,
      int minValueUI, int maxValueUI,
      int stepValueUI, String valueSuffix, float value) {
    super(tool, title, description);
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.minValueUI = minValueUI;
    this.maxValueUI = maxValueUI;
    this.stepValueUI = stepValueUI;
    this.valueSuffix = valueSuffix;
    this.value = value;
  }

  /**
   * Truncates toward zero, unlike getValueForUi, which rounds.
   */
  public int getValueAsInt() {
    return (int) getValue();
  }

  public float getValue() {
    return value;
  }

  public void setValue(float value) {
    this.value = value;
  }

  public void setValueFromUi(int val) {
    // Linear map from the UI range onto the model range; for example, with UI 0..100 and model
    // 0.5..2, val 50 gives 50*1.5/100+0.5 = 1.25. Both ranges must be non-empty, or the result is
    // infinite or NaN.
    float normalized = (val - minValueUI) * (maxValue - minValue) / (maxValueUI - minValueUI) + minValue;

    setValue(normalized);
  }

  public int getValueForUi() {
    // Inverse of setValueFromUi, rounded to the nearest int: in the same example, 1.25 maps back
    // to 0.75*100/1.5+0 = 50.
    return Math.round((value - minValue) * (maxValueUI - minValueUI) / (maxValue - minValue) + minValueUI);
  }

  public float getMinValue() {
    return minValue;
  }

  public float getMaxValue() {
    return maxValue;
  }

  public int getMinValueUI() {
    return minValueUI;
  }

  public int getMaxValueUI() {
    return maxValueUI;
  }

  public int getStepValueUI() {
    return stepValueUI;
  }

  public String getValueSuffix() {
    return valueSuffix;
  }

  public static SettingValue percent(Context c, Listener tool, int title, int descr, int value) {
    return percent(c, tool, title, descr, 0, 100, value);
  }

  /**
   * A descr of 0 gives a null description, which Setting replaces with the title; the UI range is
   * fixed at 0..100 in steps of 1.
   */
  public static SettingValue percent(Context c, Listener tool, int title, int descr, float minValue, float maxValue, float value) {
    return new SettingValue(tool, c.getString(title), descr == 0 ? null : c.getString(descr),
        minValue, maxValue,
        0, 100,
        1, "%", value);
  }

  /**
   * Uses the pixel range as both the model and the UI range, so UI values equal the stored value
   * after rounding.
   */
  public static SettingValue pixels(Context c, Listener tool, int title, int descr, int minValue, int maxValue, float value) {
    return new SettingValue(tool, c.getString(title), descr == 0 ? null : c.getString(descr),
        minValue, maxValue,
        minValue, maxValue,
        1, "px", value);
  }

}
