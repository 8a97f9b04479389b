/*
 * Chooses painting or erasing when EditorSettings builds a stroke paint.
 */
package com.fenlerel.msgs.editor.settings;

public enum StrokeType {
    brush,

    erase
}
