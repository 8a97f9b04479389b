/*
 * Builds the custom view that fills the home screen's support action bar, with a title,
 * new-project controls and a main overflow menu. The constructor inflates the layout and wires one
 * of two setups: a single overflow button with three entries, or three separate buttons when that
 * overflow button is absent. Both setups forward an action id to
 * HomeActivity.onOptionItemSelected. The static init hooks the view into the activity's bar, and
 * setTitle later toggles the up arrow through the same activity.
 */
package com.fenlerel.msgs.home;

import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerel.msgs.HomeActivity;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.overflow.OverflowButton;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemButton;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemExecutor;
import com.fenlerel.msgs.common.utils.ViewUtils;

public class HomeActionBar extends FrameLayout {

	/**
	 * Kept so the click handlers and setTitle can reach the activity's option handler and action
	 * bar.
	 */
	private HomeActivity homeActivity;

	public HomeActionBar(HomeActivity context) {
		super(context);
		homeActivity = context;
		LayoutInflater.from(getContext()).inflate(R.layout.actionbar_home, this);
		OverflowButton overflowNew = OverflowButton.find(this, R.id.new_project_overflow);
		// The inflated layout decides which variant exists; without the overflow button the three
		// separate buttons are wired instead.
		if (overflowNew != null) {
			overflowNew.setBackgroundColorResource(R.color.actionbar);
			ViewUtils.setHint(this, R.id.new_project_overflow, R.string.action_new_project);
			overflowNew.add(create(R.string.action_new_project, R.id.home_bar_new));
			overflowNew.add(create(R.string.action_new_project_from_gallery, R.id.home_bar_gallery));
			overflowNew.add(create(R.string.action_capture_image, R.id.home_bar_capture));
		} else {
			initButton(R.id.new_project_blank, R.id.home_bar_new);
			initButton(R.id.new_project_camera, R.id.home_bar_capture);
			initButton(R.id.new_project_gallery, R.id.home_bar_gallery);
			ViewUtils.setHint(this, R.id.new_project_blank, R.string.action_new_project);
			ViewUtils.setHint(this, R.id.new_project_camera, R.string.action_capture_image);
			ViewUtils.setHint(this, R.id.new_project_gallery, R.string.action_new_project_from_gallery);
		}
		// The cast expects a ContextMenuHome under this id in both layout variants.
		ContextMenuHome contextMenuHome = (ContextMenuHome) findViewById(R.id.main_overflow_btn);
		contextMenuHome.setBackgroundColorResource(R.color.actionbar);
		contextMenuHome.setHomeActivity(context);
		// Starts with the up arrow hidden, since the app name is the top-level title.
		setTitle(getContext().getString(R.string.app_editor_name), false);
	}

	public void setTitle(String title, boolean clickable) {
		ViewUtils.setText(this, R.id.title, title);
		homeActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(clickable);
	}

	private void initButton(int id, final int actionid) {
		View viewById = findViewById(id);
		// Buttons missing from the layout are skipped without error.
		if (viewById != null) {
			viewById.setOnClickListener(
				new OnClickListener() {
					@Override public void onClick(View v) {
						homeActivity.onOptionItemSelected(actionid);
					}
				}
			);
		}
	}

	private OverflowItemButton create(int title, final int id) {
		return OverflowItemButton.create(
			getContext().getString(title), true,
			new OverflowItemExecutor() {
				@Override public void execute() throws Throwable {
					homeActivity.onOptionItemSelected(id);
				}
			}
		);
	}

	/**
	 * Turns off the stock title and installs this view filling the bar.
	 */
	public static HomeActionBar init(HomeActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// The constructor's setTitle call on the next steps turns the up arrow back off, so after
		// init it stays hidden until setTitle is called with clickable true.
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		HomeActionBar homeActionBar = new HomeActionBar(activity);
		actionBar.setCustomView(homeActionBar, layoutParams);
		return homeActionBar;
	}

}
