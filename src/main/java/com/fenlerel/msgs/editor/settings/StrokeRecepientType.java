/*
 * Chooses whether a stroke paints the image or its mask in buildStroke.
 */
package com.fenlerel.msgs.editor.settings;

public enum StrokeRecepientType {
    image,

    mask
}
