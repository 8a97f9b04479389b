package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.utils.AnalyticsItem;

/**
 * Test action that crashes the app on purpose, to try the crash report. The tablet overflow keeps
 * a slot for it that release builds leave empty.
 */
public class LayersActionCrash extends LayersAction {

	public LayersActionCrash(int resource, int title) {
		super(resource, title, AnalyticsItem.ButtonOverflowMenu.setLabel("crash"));
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void execute() {
		// Left uncaught on purpose, so the app really dies and a crash report is made.
		throw new RuntimeException("Crash requested from the overflow menu");
	}
}
