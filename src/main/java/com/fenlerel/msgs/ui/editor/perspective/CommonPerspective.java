/*
 * Base for toolbar-driven perspectives: each fixes at construction whether it runs as an action
 * mode and which working context it belongs to. It builds its main and auxiliary toolbars once, on
 * first request, and refreshes them on demand and whenever editor settings change.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.view.View;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.ui.editor.tools.Refreshable;
import com.fenlerel.msgs.utils.MsgsLogger;

public abstract class CommonPerspective extends Perspective implements
		EditorSettingsListener {
	public static final MsgsLogger logger = MsgsLogger.get(CommonPerspective.class);

	/**
	 * Built on the first getToolbar call and cached; it stays null until then, which refresh
	 * relies on.
	 */
	EditorToolbarBuilder.EditorToolbarWrapper toolbar;
	private View aux;
	private WorkingContext workingContext;
	private boolean isActionMode;

	protected CommonPerspective(Editor editor, boolean isActionMode, WorkingContext workingContext) {
		super(editor);

		this.workingContext = workingContext;
		this.isActionMode = isActionMode;
		// Registers for settings so every settings change refreshes the toolbars.
		editor.getSettings().addListener(this);
	}

	public boolean isCurrentlyTheActivePerspective() {
		return equals(PerspectiveManager.get(getContext()).getActivePerspective());
	}

	/**
	 * Final, so subclasses supply content only through buildToolbar; a builder that returns null
	 * is called again on each request.
	 */
	@Override
	public final View getToolbar() {
		if (toolbar == null) {
			toolbar = buildToolbar();
		}
		return toolbar;
	}

	@Override
	public final View getAuxxToolbar() {
		if (aux == null) {
			aux = buildAuxToolbar();
		}
		return aux;
	}

	@Override
	public final boolean isActionMode() {
		return isActionMode;
	}

	@Override
	public final boolean isRelevant() {
		ProjectContext ctx = ProjectContext.get(getContext());
		// True with no project context, with no bound working context, or when the manager's mode
		// matches. For example, a pixel-mask perspective in image mode is irrelevant, and
		// startPerspective would throw.
		return ((ctx == null) || (workingContext == null) || (getPerspectiveManager().getWorkingContext() == workingContext));
	}

	@Override
	public void refresh() {
		if (toolbar != null) {
			toolbar.refresh();
		}
		// The auxiliary view is refreshed only when it implements Refreshable.
		if ((aux != null) && (aux instanceof Refreshable)) {
			((Refreshable) aux).refresh();
		}
	}

	public View buildAuxToolbar() {
		return null;
	}

	protected abstract EditorToolbarBuilder.EditorToolbarWrapper buildToolbar();

	@Override
	public void onSettingsChanged(EditorSettingsListener.SettingType type) {
		refresh();
	}
}
