/*
 * Callback given to ToolState.unlock, with a single onReady method.
 */
package com.fenlerel.msgs.editor.editor;

public interface ToolUnlockListener {
    void onReady();
}
