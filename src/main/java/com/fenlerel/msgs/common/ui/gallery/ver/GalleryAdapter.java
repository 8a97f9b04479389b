/*
 * Defines what the zooming gallery needs from its data source: item sizes by index, drawables by
 * index, and paged loading that reports a new total or the end through LoadMoreListener.
 */
package com.fenlerel.msgs.common.ui.gallery.ver;

import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.geometry.Size;

public interface GalleryAdapter {
    public static interface LoadMoreListener {
        void onMoreItems(int newTotal);
        void onNoMore();
    }

    //list
    void loadMore(int from, LoadMoreListener listener);
    Size getItem(int i);

    //data
    Drawable getDrawable(int i);
}
