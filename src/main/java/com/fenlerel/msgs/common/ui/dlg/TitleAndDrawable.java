/*
 * Supplies a title and an icon resolved with a given context.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface TitleAndDrawable {
    String getTitle(Context context);

    Drawable getDrawable(Context context);
}
