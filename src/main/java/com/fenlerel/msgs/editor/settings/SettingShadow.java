/*
 * Holds a shadow value for a tool together with the widget style used to edit it; the shadow stays
 * null until setShadow is called.
 */
package com.fenlerel.msgs.editor.settings;

import com.fenlerel.msgs.common.serialize.SerializableShadow;
import com.fenlerel.msgs.common.ui.shadow.OptionShadowPositionWidget;

public class SettingShadow extends Setting {

  private SerializableShadow shadow;

  /**
   * Fixed at construction; there is no setter.
   */
  private OptionShadowPositionWidget.Style uiStyle;

  public SettingShadow(Listener tool, String title, String description, OptionShadowPositionWidget.Style uiStyle) {
    super(tool, title, description);
    this.uiStyle = uiStyle;
  }

  public SerializableShadow getShadow() {
    return this.shadow;
  }

  public void setShadow(SerializableShadow shadow) {
    this.shadow = shadow;
  }

  public OptionShadowPositionWidget.Style getUiStyle() {
    return uiStyle;
  }

}
