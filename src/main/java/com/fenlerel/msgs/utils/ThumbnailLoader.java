package com.fenlerel.msgs.utils;

import android.content.Context;

/**
 * The classic version's thumbnail loader: the shared loader with no size limit, since the classic
 * open-project list loads the thumbnails saved with each project, which are already small.
 */
public class ThumbnailLoader extends com.fenlerel.msgs.common.utils.ThumbnailLoader {

    public ThumbnailLoader(Context context, int placeholderRes) {
        super(context, placeholderRes);
        // These are set after the super constructor runs, so they override whatever limits it set.
        setMaxWidth(Integer.MAX_VALUE);
        setMaxHeight(Integer.MAX_VALUE);
    }
}
