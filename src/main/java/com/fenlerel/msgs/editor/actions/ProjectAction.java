/*
 * Base for project actions that run without progress reporting. Subclasses supply execute and
 * isActionEnabled, and getProjectContext looks up the ProjectContext from the stored Context on
 * each call.
 */
package com.fenlerel.msgs.editor.actions;

import android.content.Context;

import com.fenlerel.msgs.editor.classic.ProjectContext;

public abstract class ProjectAction {

	private Context context;
	
	protected ProjectAction(Context context) {
		this.context = context;
	}
	
	public abstract void execute() throws Throwable;
	
	public abstract boolean isActionEnabled();
	
	public ProjectContext getProjectContext() {
		return ProjectContext.get(context);
	}
}
