/*
 * Pairs a setting with a TransformationType that can be changed later, and an optional extra view
 * that is fixed at construction.
 */
package com.fenlerel.msgs.editor.settings;

import android.view.View;

import com.fenlerel.msgs.common.transform.magnets.TransformationType;

public class SettingTransform extends Setting {

  /**
   * Mutable through setTransformType, unlike the additional view.
   */
  private TransformationType transformType;
  private View additional;

  public SettingTransform(Listener tool, String title, String description,
      TransformationType transformType) {
    // With no extra view, getAdditionalComponent returns null, so callers must handle that.
    this(tool, title, description, transformType, null);
  }

  public SettingTransform(Listener tool, String title, String description,
      TransformationType transformType, View additional) {
    super(tool, title, description);
    this.transformType = transformType;
    this.additional = additional;
  }

  public TransformationType getTransformType() {
    return transformType;
  }

  public void setTransformType(TransformationType transformType) {
    this.transformType = transformType;
  }

  /**Return view which must be displayed in the additional pane in the transform panel
   */
  public final View getAdditionalComponent() {
    return additional;
  }

}
