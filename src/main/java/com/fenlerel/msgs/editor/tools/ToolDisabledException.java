/*
 * Checked exception holding the message for an unusable tool, given directly or loaded from a
 * string resource.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;

public class ToolDisabledException extends Exception {
    public ToolDisabledException(String text) {
        super(text);
    }

    public ToolDisabledException(Context context, int res) {
        this(context.getResources().getString(res));
    }
}
