package com.fenlerel.msgs.ui.toolbars.toolbar.gestures;

public interface ListenerDoubleTap {
	
	/**
	 * Handles a double tap.
	 * @return true if this event was handled
	 */
	boolean onDblTap();

}
