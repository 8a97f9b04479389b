/*
 * Contract a color picker implements for opacity-bar and center-color updates.
 */
package com.fenlerel.msgs.common.ui.holocolorpicker;

public abstract interface AbstractPicker {
	boolean hasOpacityBar();
	void changeOpacityBarColor(int newColor);
	void setNewCenterColor(int newColor);
}
