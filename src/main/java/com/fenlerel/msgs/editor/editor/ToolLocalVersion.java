/*
 * Entry kept in ToolState's local history; it can be loaded and released.
 */
package com.fenlerel.msgs.editor.editor;

public interface ToolLocalVersion {
    void load();

    void release();

}
