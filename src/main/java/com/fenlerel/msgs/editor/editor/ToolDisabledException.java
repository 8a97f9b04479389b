/*
 * Checked exception for ToolState.assertEnabled; the second constructor reads its message from a
 * string resource id.
 */
package com.fenlerel.msgs.editor.editor;

import android.content.Context;

public class ToolDisabledException extends Exception {
    public ToolDisabledException() {
    }

    public ToolDisabledException(Context context, int res) {
        super(context.getString(res));
    }
}
