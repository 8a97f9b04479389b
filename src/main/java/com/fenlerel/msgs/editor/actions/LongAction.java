/*
 * Base for actions that report progress through a ProgressListener and may throw. Subclasses
 * supply execute and the enabled check, and getProjectContext resolves the ProjectContext from the
 * stored Context on each call.
 */
package com.fenlerel.msgs.editor.actions;

import android.content.Context;

import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.editor.classic.ProjectContext;

public abstract class LongAction {

	private Context context;

	protected LongAction(Context context) {
		this.context = context;
	}

	public abstract void execute(ProgressListener listener) throws Throwable;

	public abstract boolean isActionEnabled();
	
	public ProjectContext getProjectContext() {
		return ProjectContext.get(context);
	}
	
}
