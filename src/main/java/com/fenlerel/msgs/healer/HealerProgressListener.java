package com.fenlerel.msgs.healer;

/**
 * Call back listener for tracking progress of the healing operations.
 */
public interface HealerProgressListener {
    /**
     * Called by the native code while a healing operation runs.
     */
    void onProgressChanged(float progress);
}
