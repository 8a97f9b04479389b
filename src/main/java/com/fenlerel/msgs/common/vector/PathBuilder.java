/*
 * Turns each motion event into the path to show for the current gesture.
 */
package com.fenlerel.msgs.common.vector;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.serialize.SerializablePath;

public interface PathBuilder {
    SerializablePath handle(DetectorEvent event);
}
