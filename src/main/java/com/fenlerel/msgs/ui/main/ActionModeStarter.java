package com.fenlerel.msgs.ui.main;

/**
 * Starts and ends the action modes of the editor's perspectives and shows or hides the action
 * bar, for views that do not know the activity.
 */
public interface ActionModeStarter {

	/**
	 * Starts an action mode titled with the string resource; onFinish runs when the mode ends,
	 * whether the user or finishActionMode ended it.
	 */
	void startMode(int title, Runnable onFinish);

	/**
	 * Ends the running action mode, if there is one.
	 */
	void finishActionMode();

	/**
	 * Shows or hides the action bar and any action mode bar, e.g. for full screen.
	 */
	void setActionBarVisible(boolean visible);
}
