package com.fenlerel.msgs.ui.toolbars.toolbar.gestures;

/**
 * Defines an interface for objects, which need to answer to hold gesture.
 *
 */
public interface ListenerHold {
	
	/**
	 * Handles a hold gesture.
	 * @return true if this event was handled
	 */
	boolean onHold();

}
