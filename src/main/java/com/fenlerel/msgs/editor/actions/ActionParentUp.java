/*
 * Calls the grouping controller's parentUp for one item after the user confirms. The action is
 * enabled only when the item has a grandparent.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;

public class ActionParentUp extends Action {

	private String layer;

	public ActionParentUp(Editor editor, String layer) {
		super(editor, R.string.action_parent_up);
		this.layer = layer;
	}

	@Override
	public void execute() {
		confirm(R.string.action_parent_up_confirm, new ConfirmedListener() {
			@Override
			public void confirmed() {
				getEditor().getGroupingController().parentUp(layer);
			}
		});
	}

	@Override
	public boolean isEnabled() {
		return isActionEnabled(getEditor(), layer);
	}

	/**
	 * Static so callers can check without building the action. It is true only when the item has a
	 * parent and that parent has a parent too, so an item whose parent is the top item gets false.
	 */
	public static boolean isActionEnabled(Editor editor, String layer) {
		Base.Item item = editor.getItem(layer);
		return item.getParent() != null
				&& item.getParent().getParent() != null;
	}

}
