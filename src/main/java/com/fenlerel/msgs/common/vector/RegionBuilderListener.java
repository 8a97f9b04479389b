/*
 * Receives the finished path each time a RegionBuilder gesture ends.
 */
package com.fenlerel.msgs.common.vector;

import com.fenlerel.msgs.serialize.SerializablePath;

public interface RegionBuilderListener {
    void onRegionChanged(SerializablePath region);
}
