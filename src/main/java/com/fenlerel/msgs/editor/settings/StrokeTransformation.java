/*
 * Stroke transformation modes stored in the editor's brush settings.
 */
package com.fenlerel.msgs.editor.settings;

public enum StrokeTransformation {
    norm,
    directional
}
