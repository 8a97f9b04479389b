package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.ui.actions.LayersAction;

/**
 * A divider between groups of overflow actions. It is built with icon and title -1, which the menu
 * handler draws as a line; it does nothing and is never enabled.
 */
public class LayersActionSeparator extends LayersAction {

	public LayersActionSeparator(int resource, int title) {
		// No analytics item is passed, as a divider runs no action.
		super(resource, title, null);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void execute() {
	}
}
