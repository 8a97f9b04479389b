/*
 * Builds cut, copy and delete ProjectAction objects bound to one PropertySelection. Each action's
 * enabled check asks the selection. Each execute changes the selection, the shared clipboard or
 * the history held by the ProjectContext.
 */
package com.fenlerel.msgs.editor.actions;

import android.content.Context;

import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.model.PropertySelection;

public class PropertySelectionActions {
	private Context context;
	private PropertySelection selection;

	public PropertySelectionActions(Context context, PropertySelection selection) {
		this.context = context;
		this.selection = selection;
	}

	public ProjectAction buildCut() {
		return new ProjectAction(context) {

			@Override
			public boolean isActionEnabled() {
				return selection.canCut();
			}

			@Override
			public void execute() throws Throwable {
				// The content removed by the cut becomes the clipboard, and the clipper is updated
				// with null without a history entry. The cut history entry is pushed last, after
				// both of these changes.
				getProjectContext().setClipboard(selection.cut());
				getProjectContext().updateClipperNoHistory(null);
				getProjectContext().pushHistory(ProjectHistoryType.cut);
			}
		};
	}
	
	public ProjectAction buildCopy() {
		return new ProjectAction(context) {

			@Override
			public boolean isActionEnabled() {
				return selection.canCopy();
			}

			@Override
			public void execute() throws Throwable {
				// Copy leaves the selection unchanged, so it only triggers an update and pushes no
				// history entry.
				getProjectContext().setClipboard(selection.copy());
				getProjectContext().triggerUpdate();
			}
		};
	}

	public ProjectAction buildDelete() {
		return new ProjectAction(context) {

			@Override
			public boolean isActionEnabled() {
				return selection.canDelete();
			}

			@Override
			public void execute() throws Throwable {
				// Delete leaves the clipboard alone; after the selection removes its content, it
				// records a clipboard_deleted history entry.
				selection.delete();
				getProjectContext().pushHistory(ProjectHistoryType.clipboard_deleted);
			}
		};
	}

	public PropertySelection getSelection() {
		return selection;
	}


}
