/*
 * Callback interface that reports which group of editor settings changed.
 */
package com.fenlerel.msgs.editor.settings;

public interface EditorSettingsListener {

    public enum SettingType {crop, color, text, brush, selection, transformation};

    public void onSettingsChanged(SettingType type);
}
