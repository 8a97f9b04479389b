/*
 * Callback with one no-argument method, fired when a tool starts.
 */
package com.fenlerel.msgs.editor.editor;

public interface OnToolStartedListener {
    public void onToolStarted();
}
