/*
 * Merges one layer, given by id, down after the user confirms, with the merging controller doing
 * the work inside a progress display. The action is enabled only when that controller reports that
 * the merge can be done.
 */
package com.fenlerel.msgs.editor.actions;

import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.common.ui.dlg.ProgressListener;
import com.fenlerel.msgs.editor.editor.Editor;

public class ActionMergeDown extends Action {

	private String id;

	public ActionMergeDown(Editor editor, String id) {
		super(editor, R.string.action_merge_down);
		this.id = id;
	}

	@Override
	public void execute() {
		confirm(R.string.action_merge_down_confirm, new ConfirmedListener() {
			@Override
			public void confirmed() {
				mergeDown();
				// The toast follows the call to mergeDown(), not a result from it.
				Toast.makeText(getContext(), R.string.action_merge_down_success, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	@Override
	public boolean isEnabled() {
		return this.getEditor().getMergingController().canMergeDown(id);
	}

	private void mergeDown() {
		progress(new OnProgressStartedListener() {
			@Override
			public void onProgressStarted(ProgressListener listener) {
				getEditor().getMergingController().mergeDown(id);
			}
		});

	}


}
