/*
 * Wraps another DrawContext and forwards uniform and attribute lookups to it. It reports its own
 * fixed width and height and an identity world-to-surface matrix.
 */
package com.fenlerel.msgs.opengles.renderer;

import android.graphics.Matrix;

public class IdentityDrawContext implements DrawContext {
    private int width;
    private int height;

    private DrawContext locations;

    public IdentityDrawContext(int width, int height, DrawContext locations) {
        this.width = width;
        this.height = height;
        this.locations = locations;
    }

    @Override
    public int getUniform(String name) {
        return locations.getUniform(name);
    }

    @Override
    public int getAttribute(String name) {
        return locations.getAttribute(name);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * A fresh identity Matrix on each call, so a caller that modifies the returned matrix affects
     * no other caller.
     */
    @Override
    public Matrix getWorldOnSurface() {
        return new Matrix();
    }
}
