/*
 * Base for tool settings that holds a title, a description and a visibility flag, plus two
 * separate listeners, one for the tool and one for the UI. A change can be pushed to either side
 * through notifyTool or notifyUi, and each call does nothing while its listener is unset.
 */
package com.fenlerel.msgs.editor.settings;

/**
 *
 * Defines settings structure for tool settings
 */
public abstract class Setting {

  /**
   * Starts false until setVisible is called.
   */
  private boolean visible;

  private String title;

  private String description;

  private Listener tool;

  private Listener ui;

  /**
   * @param tool - listener from tool
   */
  protected Setting(Listener tool, String title, String description) {
    this.tool = tool;
    this.title = title;
    this.description = description;
    // A null description falls back to the title, so getDescription then returns the same string
    // as getTitle.
    if (description == null) {
      this.description = title;
    }
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public void setTool(Listener l) {
    this.tool = l;
  }

  public void setUi(Listener l) {
    this.ui = l;
  }

  public void notifyUi() {
    if (ui != null) {
      ui.onSettingChanged();
    }
  }

  public void notifyTool() {
    if (tool != null) {
      tool.onSettingChanged();
    }
  }

  public static void notifyUi(Setting... settings) {
    for (Setting set : settings) {
      set.notifyUi();
    }
  }

  public interface Listener {

    void onSettingChanged();

  }

}
