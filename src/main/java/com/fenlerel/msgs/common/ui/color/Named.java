/*
 * Gives an object a display name looked up through a Context.
 */
package com.fenlerel.msgs.common.ui.color;

import android.content.Context;

public interface Named {
    public String getName(Context context);
}
