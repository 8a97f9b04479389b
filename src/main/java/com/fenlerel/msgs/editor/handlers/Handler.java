/*
 * Receives touch detector events one at a time; implementations keep gesture state across calls.
 */
package com.fenlerel.msgs.editor.handlers;

import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public interface Handler {

	void handle(DetectorEvent detectorEvent);

}
