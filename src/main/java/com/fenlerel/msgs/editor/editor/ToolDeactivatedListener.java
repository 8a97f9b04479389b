/*
 * Callback that Tool.onToolDeactivated receives as its argument.
 */
package com.fenlerel.msgs.editor.editor;

public interface ToolDeactivatedListener {
    void onToolDeactivated();
}
