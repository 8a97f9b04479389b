/*
 * Declares one boolean callback for a double-tap-and-drag gesture.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.gestures;

public interface ListenerDoubleTapAndDrag {

	boolean onDblTapAndDrag();

}
