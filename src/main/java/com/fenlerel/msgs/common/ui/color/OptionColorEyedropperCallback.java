/*
 * Receives an eyedropper result: a picked color, or no selection.
 */
package com.fenlerel.msgs.common.ui.color;

public interface OptionColorEyedropperCallback {
	public void onEyedropperColorSelected(int color);
	public void onNothingSelected();
}
