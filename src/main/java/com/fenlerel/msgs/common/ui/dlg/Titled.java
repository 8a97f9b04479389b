/*
 * Supplies a title string resolved with a given context.
 */
package com.fenlerel.msgs.common.ui.dlg;

import android.content.Context;

public interface Titled {
    String getTitle(Context context);
}
