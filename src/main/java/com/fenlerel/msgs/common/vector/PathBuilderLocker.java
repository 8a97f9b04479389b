/*
 * Tells PathBuilderPrototype whether to force a square bounding box.
 */
package com.fenlerel.msgs.common.vector;

public interface PathBuilderLocker {
    boolean isLocked();
}
