/*
 * Toggles the appearance footer actions panel between shown and gone, and keeps the toggle
 * button's selected state matching the panel's new visibility.
 */
package com.fenlerel.msgs.tablet.components;

import android.view.View;

import com.fenlerel.msgs.tablet.R;
import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.utils.AnalyticsItem;

class ToggleAppearanceOptionsAction extends LayersAction {
	private View mRootView;

	private ToggleAppearanceOptionsAction(int icon, int title) {
		super( icon, title, AnalyticsItem.ButtonPressed.setLabel("toggleVisibility"));
	}

	public ToggleAppearanceOptionsAction(View rootView) {
		this(-1, -1);
		mRootView = rootView;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void execute() {
		View actionsPanel = mRootView.findViewById(R.id.appearanceFooterActions);
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the next press
		// shows the panel and selects the button.
		boolean visible = actionsPanel.getVisibility() == View.VISIBLE;
		actionsPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
		mRootView.findViewById(R.id.toggleAppearanceOptions).setSelected(!visible);
	}
}
