/*
 * Pairs each editor BlendMode with the icon and title shown for it, and find maps a BlendMode back
 * to its entry.
 */
package com.fenlerel.msgs.ui.editor.tools;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.layers.BlendMode;

public enum SettingBlendMode {
    norm(BlendMode.norm, R.drawable.bm_normal, R.string.blend_normal),
    light(BlendMode.lighten, R.drawable.bm_light, R.string.blend_light),
    dark(BlendMode.darken, R.drawable.bm_dark, R.string.blend_dark),
    screen(BlendMode.screen, R.drawable.bm_saturation, R.string.blend_screen);

    private BlendMode blendMode;
    private int title;
    private int resource;

    /**
     * The drawable comes before the title here, the reverse of the field order.
     */
    SettingBlendMode(BlendMode blendMode, int resource, int title) {
        this.blendMode = blendMode;
        this.title = title;
        this.resource = resource;
    }

    public int getTitle() {
        return title;
    }

    public int getResource() {
        return resource;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * Linear scan by identity; returns null when no entry wraps the given mode, for example a
     * BlendMode not listed above.
     */
    public static SettingBlendMode find(BlendMode blendMode) {
        for (SettingBlendMode bm : values()) {
            if (bm.blendMode == blendMode) {
                return bm;
            }
        }
        return null;
    }
}
