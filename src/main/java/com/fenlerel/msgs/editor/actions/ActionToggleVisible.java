/*
 * Menu action for a row of the layers table that flips the visibility of the row's item and then
 * refreshes the row's visibility button.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layout.layers.LayersTableRow;

public class ActionToggleVisible extends Action {
	private LayersTableRow row;

	private static Base.Item getItem(LayersTableRow row) {
		return row.getEditor().getItem(row.getItemId());
	}

	/**
	 * The label follows the current state: a visible item offers "hide" and a hidden one offers
	 * "show".
	 */
	public static int getShowHideText(LayersTableRow row) {
		Base.Item item = getItem(row);
		return (item.isVisible()) ? R.string.action_hide : R.string.action_show;
	}

	public ActionToggleVisible(Editor context, LayersTableRow row) {
		super(context, getShowHideText(row));
		this.row = row;
	}

	@Override
	public void execute() {
		Base.Item item = getItem(row);
		if (item == null)
			return;
		// Sends the opposite of the current flag through the edit controller before the row button
		// is redrawn, so the button reads the new state.
		getEditor().getEditController().changeVisibillity(!item.isVisible(), row.getItemId());
		row.updateVisibilityBtn();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
