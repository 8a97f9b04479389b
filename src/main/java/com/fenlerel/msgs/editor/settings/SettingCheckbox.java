/*
 * A boolean setting with an icon resource and a display style; the checked flag starts false and
 * changes only through setChecked.
 */
package com.fenlerel.msgs.editor.settings;

public class SettingCheckbox extends Setting {

  public enum Style {
    withText, imageOnly
  }
  private Style style = Style.withText;
  private int drawable;
  private boolean isChecked;

  /**
   * This shorter constructor picks imageOnly, overriding the field's withText default.
   */
  public SettingCheckbox(Listener tool, String title, String description, int drawable) {
    this(tool, title, description, drawable, Style.imageOnly);
  }

  public SettingCheckbox(Listener tool, String title, String description, int drawable, Style style) {
    super(tool, title, description);
    this.style = style;
    this.drawable = drawable;
  }

  public Style getStyle() {
    return this.style;
  }

  public int getDrawable() {
    return this.drawable;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean checked) {
    this.isChecked = checked;
  }
}
