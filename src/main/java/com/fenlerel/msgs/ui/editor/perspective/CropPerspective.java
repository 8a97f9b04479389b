/*
 * Empty class with no members; the manager's crop perspective is a RatioCropPerspective instead.
 */
package com.fenlerel.msgs.ui.editor.perspective;

public class CropPerspective {
}
