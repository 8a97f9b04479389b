/*
 * Base for settings whose editor view the subclass builds itself through buildUI.
 */
package com.fenlerel.msgs.editor.settings;

import android.view.View;

public abstract class SettingCustom extends Setting {

  public SettingCustom(Listener tool, String title, String description) {
    super(tool, title, description);
  }

  public abstract View buildUI();

}
