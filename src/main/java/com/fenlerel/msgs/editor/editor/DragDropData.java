/*
 * Holds a dropped item's content Uri with its original and thumbnail Size and an int orientation;
 * the constructor sets all four once and the getters only read them back, as nothing in the class
 * changes them afterwards.
 */
package com.fenlerel.msgs.editor.editor;

import android.net.Uri;

import com.fenlerel.msgs.common.geometry.Size;

public class DragDropData {

    private Uri uri;
    private Size originalSize, thumbnailSize;
    private int orientation;

    public DragDropData(Uri uri, Size originalSize, Size thumbnailSize, int orientation) {
        this.uri = uri;
        this.originalSize = originalSize;
        this.thumbnailSize = thumbnailSize;
        this.orientation = orientation;
    }

    public Uri getUri() {
        return uri;
    }

    public Size getOriginalSize() {
        return originalSize;
    }

    public Size getThumbnailSize() {
        return thumbnailSize;
    }

    public int getOrientation() {
        return orientation;
    }
}
