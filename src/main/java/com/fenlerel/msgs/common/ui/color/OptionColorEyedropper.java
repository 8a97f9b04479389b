/*
 * Starts an external color pick that reports back through a callback.
 */
package com.fenlerel.msgs.common.ui.color;

public interface OptionColorEyedropper {
	public void requestEyedropper(OptionColorEyedropperCallback callback);
}
