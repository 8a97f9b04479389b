/*
 * Callback for showing or hiding the adjustments view by a flag.
 */
package com.fenlerel.msgs.ui.adjustments;

public interface AdjustmentsViewToggler {

	public abstract void setAdjustmentsViewVisible(boolean state);
}
