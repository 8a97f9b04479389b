package com.fenlerel.msgs.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.ui.registration.TargetConfig;
import com.fenlerel.msgs.ui.registration.registration.TrialManager;

/**
 * Fills the action bar of the editor screen: the visible actions as icons, then an overflow button
 * that opens the overflow actions in a popup list under the action bar; the menu key opens and
 * closes the same list. This class gives the phone screen's actions; the tablet screen overrides
 * both lists.
 */
public class MenuHandler {

	private Context context;
	/** the window's root view, which the overflow popup is shown in */
	private View rootView;
	private Editor editor;
	private PopupWindow overflowPopup;

	public MenuHandler(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
	}

	public Context getContext() {
		return context;
	}

	public Editor getEditor() {
		return editor;
	}

	public void setEditor(Editor editor) {
		this.editor = editor;
	}

	/**
	 * Actions shown as icons in the action bar; null entries are left out.
	 */
	protected LayersAction[] getVisibleActions(ActionBuilder builder) {
		// Unlock is shown only in unpurchased builds with registration.
		return new LayersAction[] { builder.buildUndo(getEditor()), builder.buildRedo(getEditor()),
				TargetConfig.hasRegistration && TrialManager.isPurchased(builder.getContext())
						|| !TargetConfig.hasRegistration ? null : builder.buildUnlock() };
	}

	/**
	 * Actions of the overflow list, top to bottom. Null entries are left out; an action with title
	 * -1 is drawn as a divider line.
	 */
	protected LayersAction[] buildOverflowActions(ActionBuilder builder) {
		return new LayersAction[] { builder.buildClipperOrLayerCut(), builder.buildClipperOrLayerCopy(),
				builder.buildClipperOrLayerPaste(), builder.buildSelectArtwork(), builder.buildSelectArtworkInverse(),
				builder.buildSelectArtworkDeselect(), builder.buildResetTransform(), builder.buildHistogramViewToggle(),
				builder.buildFilterLayer() };
	}

	/**
	 * Adds the visible actions and the overflow button to the menu. The actions are built anew each
	 * time, so their enabled states are those of the moment.
	 */
	public void onCreateOptionsMenu(Menu menu) {
		ActionBuilder builder = new ActionBuilder(context);
		for (LayersAction action : getVisibleActions(builder)) {
			if (action != null) {
				// These stay icons in the bar; overflow actions go to this class's own popup, not
				// the system overflow.
				action.addToMenu(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		MenuItem overflow = menu.add(R.string.menu_option_more);
		overflow.setIcon(R.drawable.ab_overflow_menu);
		// Always shown, since the overflow list is only reachable through this button or the menu
		// key.
		overflow.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		overflow.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showOverflow();
				return true;
			}
		});
	}

	/**
	 * The menu key opens the overflow list, or closes it when it is open.
	 */
	public void handleKeyUp() {
		// The popup stays referenced after it closes, so isShowing tells an open list from a
		// closed one.
		if (overflowPopup != null && overflowPopup.isShowing()) {
			overflowPopup.dismiss();
		} else {
			// Each opening builds a new list and popup, so the actions' enabled states are those
			// of the moment.
			showOverflow();
		}
	}

	private void showOverflow() {
		ActionBuilder builder = new ActionBuilder(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		int padding = GeometryUtils.dpToPx(12);
		for (final LayersAction action : buildOverflowActions(builder)) {
			if (action == null) {
				continue;
			}
			// Checked before addToView, as a divider has no icon or title to show.
			if (action.getTitle() == -1) {
				View divider = new View(context);
				divider.setBackgroundColor(context.getResources().getColor(R.color.separator));
				list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GeometryUtils.dpToPx(1)));
				continue;
			}
			TextView item = new TextView(context);
			// Shows the icon and title, and disables the row when the action is not available.
			action.addToView(item);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setCompoundDrawablePadding(padding);
			item.setPadding(padding, padding, padding * 2, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the action runs, so the list is gone before the action
					// shows anything of its own.
					overflowPopup.dismiss();
					action.execute();
				}
			});
			list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundResource(R.drawable.background_toolbar_popup);
		scroll.addView(list);

		// The last argument makes the popup focusable, so it takes key events while open.
		overflowPopup = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the list close it.
		overflowPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		overflowPopup.setOutsideTouchable(true);
		// Anchored at the top right of the window and moved down by the action bar height, so it
		// opens just under the bar.
		overflowPopup.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, 0, ComponentUtils.getActionBarHeight(context));
	}
}
