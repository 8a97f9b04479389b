package com.fenlerel.msgs.common.ui.gallery;

import android.graphics.Bitmap;

/**
 * A thumbnail bitmap with the clockwise rotation in degrees (0, 90, 180, 270) that shows it
 * upright; the bitmap may be null when none could be decoded.
 */
public class GalleryItemThumbnail {
    private final Bitmap bitmap;
    /**
     * Any int is kept as given; drawing reduces it modulo 360.
     */
    private final int orientation;

    public GalleryItemThumbnail(Bitmap bitmap, int orientation) {
        this.bitmap = bitmap;
        this.orientation = orientation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getOrientation() {
        return orientation;
    }
}
