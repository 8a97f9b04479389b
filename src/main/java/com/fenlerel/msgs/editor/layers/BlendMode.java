/*
 * Pairs each blend option with an Android PorterDuff mode. getMode converts forward, and find
 * converts back by scanning the constants.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.PorterDuff.Mode;

public enum BlendMode {
    norm(Mode.SRC_OVER),
    darken(Mode.DARKEN),
    lighten(Mode.LIGHTEN),
    screen(Mode.SCREEN),
    xor(Mode.XOR);

    private Mode         mode;

    private BlendMode(Mode toTypedQuery) {
        mode = toTypedQuery;
    }

    public Mode getMode() {
        return mode;
    }

    public static BlendMode find(Mode mode) {
        for (BlendMode blendMode : BlendMode.values()) {
            if (blendMode.mode.equals(mode)) {
                return blendMode;
            }
        }
        // Returns null when no constant wraps the given mode, for example Mode.MULTIPLY.
        return null;
    }
}
