/*
 * An item that supplies its title and drawable, given a Context to resolve them.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface SelectableItem {
    String getTitle(Context context);

    Drawable getDrawable(Context context);
}
