/*
 * Starts the unlock flow: the upgrade splash when in-app purchase is available, otherwise the
 * unlock manager's own unlock process.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.EditorActivity;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.utils.registration.UnlockManager;

public class ActionUnlock extends Action {

	public ActionUnlock(Editor context, int titleResId) {
		super(context, titleResId);
	}

	@Override
	public void execute() {
		// Assumes the editor's context is an EditorActivity; any other context type fails the
		// cast.
		EditorActivity activity = (EditorActivity) getContext();
		if (UnlockManager.hasIAP()) {
			activity.getUnlockManager().showGoProSplashNow(activity.getAnalyticsHandler());
		} else {
			activity.getUnlockManager().startUnlock();
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
