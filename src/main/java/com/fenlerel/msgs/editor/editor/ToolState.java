/*
 * Per-tool state behind Tool.state(): an enabled check that throws ToolDisabledException, a lock
 * released through a callback, and a local undo/redo history.
 */
package com.fenlerel.msgs.editor.editor;

public interface ToolState {
    void assertEnabled() throws ToolDisabledException;

    void flush();

    boolean isLocked();

    void unlock(ToolUnlockListener listener);

    void unlockQuicklyIfPossible();

    void pushLocalHistory(ToolLocalVersion version);

    void resetLocalHistory(ToolLocalVersion version);

    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();
}
