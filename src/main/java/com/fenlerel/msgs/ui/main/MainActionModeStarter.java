package com.fenlerel.msgs.ui.main;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgs.ui.activities.MainActivity;

/**
 * Action modes of the phone editor screen. The mode bar takes the place of the action bar, so it
 * carries the same actions the menu handler puts in the action bar.
 */
public class MainActionModeStarter implements ActionModeStarter {

	private MainActivity activity;
	private MenuHandler menuHandler;

	public MainActionModeStarter(MainActivity activity, MenuHandler menuHandler) {
		this.activity = activity;
		this.menuHandler = menuHandler;
	}

	@Override
	public void startMode(int title, final Runnable onFinish) {
		ActionMode mode = activity.startActionMode(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// The same items as the action bar, since the mode bar covers it.
				menuHandler.onCreateOptionsMenu(menu);
				return true;
			}

			/**
			 * Rebuilt on every invalidate, so the actions' enabled states follow the project.
			 */
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Cleared first, as onCreateOptionsMenu only adds items and would otherwise repeat
				// them on every prepare.
				menu.clear();
				menuHandler.onCreateOptionsMenu(menu);
				return true;
			}

			/**
			 * Each item runs its action from its own click listener.
			 */
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				onFinish.run();
			}
		});
		// The title is set here: the activity hands the callback no mode while the mode is created.
		if (mode != null) {
			// Without a mode nothing was started, so there is nothing to title.
			mode.setTitle(title);
		}
	}

	@Override
	public void finishActionMode() {
		activity.finishActionMode();
	}

	@Override
	public void setActionBarVisible(boolean visible) {
		activity.toggleActionModeBar(visible);
	}
}
