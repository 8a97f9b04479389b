package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Popup row with a titled check box. Subclasses supply the starting state and the change
 * listener; the popup stays open when the box is toggled.
 */
public abstract class OverflowItemCheckbox implements OverflowItem {

	/**
	 * This is a string resource id; setText(int) looks it up.
	 */
	private int title;

	public OverflowItemCheckbox(int title) {
		this.title = title;
	}

	protected abstract boolean getInitialChecked();
	protected abstract CompoundButton.OnCheckedChangeListener getListener();

	/**
	 * Called again on every popup rebuild, so getInitialChecked and getListener run each time the
	 * popup is shown. The state is set before the listener, so building does not fire it.
	 */
	public View getView(Context context, ViewGroup viewGroup, OverflowPopup popup) {
		CheckBox checkBox = new CheckBox(context);
		// An id that is not a string resource throws Resources.NotFoundException here.
		checkBox.setText(title);
		checkBox.setChecked(getInitialChecked());
		checkBox.setOnCheckedChangeListener(getListener());
		return checkBox;
	}
}
