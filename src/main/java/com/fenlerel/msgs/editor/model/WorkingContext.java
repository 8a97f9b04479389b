/*
 * Two editing targets: image maps to LayerPropertyType.data and pixelmask maps to pmask.
 */
package com.fenlerel.msgs.editor.model;

import com.fenlerel.msgs.editor.settings.LayerPropertyType;

public enum WorkingContext {
    image, pixelmask;
    public LayerPropertyType getPropertyType() {
        return image == this ? LayerPropertyType.data
                : LayerPropertyType.pmask;
    }
}
