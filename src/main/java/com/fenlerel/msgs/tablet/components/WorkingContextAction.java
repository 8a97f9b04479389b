/*
 * Wraps two actions and routes each call to the one for the appearance's current working context,
 * image or pixel mask, so one toolbar entry serves both.
 */
package com.fenlerel.msgs.tablet.components;

import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.utils.AnalyticsItem;

public class WorkingContextAction extends LayersAction {
	private final LayersAction actionImage;
	private final LayersAction actionMask;
	private final Appearance mAppearance;

	protected WorkingContextAction(int icon, int title, LayersAction actionImage, LayersAction actionMask,
			Appearance appearance) {
		super(icon, title, AnalyticsItem.ButtonPressed
				.setLabel("toggleImagePixelMask"));
		this.actionImage = actionImage;
		this.actionMask = actionMask;
		this.mAppearance = appearance;
	}

	@Override
	public boolean isEnabled() {
		ProjectContext projectContext = mAppearance.getProjectContext();
		if (projectContext == null) {
			return false;
		}

		WorkingContext workingContext = mAppearance.getWorkingContext();
		// Without a project context the action is disabled; otherwise image asks actionImage, and
		// every other context, not only pixelmask, asks actionMask.
		return workingContext == WorkingContext.image ? actionImage.isEnabled() : actionMask.isEnabled();
	}

	@Override
	public void execute() {
		ProjectContext projectContext = mAppearance.getProjectContext();
		if (projectContext == null) {
			return;
		}

		WorkingContext workingContext = mAppearance.getWorkingContext();
		// With no default branch, a context other than image or pixelmask runs neither action.
		switch (workingContext) {
		case image:
			actionImage.execute();
			break;
		case pixelmask:
			actionMask.execute();
			break;
		}
	}
}
