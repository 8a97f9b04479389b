package com.fenlerel.msgs.opengles.renderer;

import android.graphics.RectF;

/**
 * Something a Renderer draws: it gets the surface callbacks on the GL thread and occupies bounds
 * in world coordinates.
 */
public abstract class RendererItem {
    /**
     * Never null; it starts as an empty rectangle.
     */
    private RectF bounds = new RectF();

    public RectF getBounds() {
        // The stored rectangle itself is returned, so changing it moves the item.
        return bounds;
    }

    /**
     * The rectangle is copied.
     */
    public void setBounds(RectF bounds) {
        // Copied so that later changes to the caller's rectangle do not move the item.
        this.bounds = new RectF(bounds);
    }

    /**
     * A GL context exists: programs can be loaded.
     */
    public abstract void onSurfaceCreated(Renderer renderer);

    public abstract void onSurfaceChanged(Renderer renderer);

    public abstract void onSurfaceDraw(Renderer renderer);

    public abstract void onWorldOnSurfaceChanged(Renderer renderer);

    /**
     * Frees the GL objects; they are created again on the next draw.
     */
    public abstract void release();

    /**
     * An independent copy with the same settings and no GL objects, e.g. to draw in another
     * context.
     */
    public abstract RendererItem copy();
}
