/*
 * Supplies renderers with shader locations by name, surface size and a world-to-surface matrix.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.graphics.Matrix;

public interface DrawContext {
    int getUniform(String name);

    int getAttribute(String name);

    int getWidth();

    int getHeight();

    Matrix getWorldOnSurface();
}
