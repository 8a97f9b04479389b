/*
 * Two crop modes, crop and zoom, as plain constants.
 */
package com.fenlerel.msgs.editor.settings;

public enum CropAction {
    crop, zoom
}
