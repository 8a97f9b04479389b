/*
 * Ungroups a group by id after the user confirms. The group is dissolved through the editor's
 * grouping controller. An optional listener is then told which group was the parent.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;

public class ActionUngroup extends Action {
	private String id;
	private OnGroupUngroupedListener listener;

	public interface OnGroupUngroupedListener {
		void onGroupUngrouped(Base.Group parent);
	}

	public ActionUngroup(Editor context, String id) {
		// A null listener means no callback after ungrouping.
		this(context, id, (OnGroupUngroupedListener) null);
	}

	public ActionUngroup(Editor context, String id, OnGroupUngroupedListener listener) {
		super(context, R.string.action_ungroup);
		this.id = id;
		this.listener = listener;
	}

	@Override
	public void execute() {
		confirm(R.string.action_ungroup_confirm, new ConfirmedListener() {
			@Override
			public void confirmed() {
				ungroup();
			}
		});
	}

	private void ungroup() {
		Base.Group group = getEditor().getGroup(id);
		// The parent is read before the group is dissolved and is handed to the listener
		// afterwards.
		Base.Group parent = group.getParent();
		getEditor().getGroupingController().ungroup(group);
		if (listener != null) {
			listener.onGroupUngrouped(parent);
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
