/*
 * Crop ratio options, each carrying the Android string resource id that getRsc returns for its
 * label.
 */
package com.fenlerel.msgs.editor.settings;

import com.fenlerel.android.editor.R;

public enum CropRatioExpanded {

    custom(R.string.crop_ratio_custom),
    original(R.string.crop_ratio_artboard),
    layer(R.string.crop_ratio_layer);

    int rsc;

    CropRatioExpanded(int rsc) {
        this.rsc = rsc;
    }

    public int getRsc() {
        return rsc;
    }

}
