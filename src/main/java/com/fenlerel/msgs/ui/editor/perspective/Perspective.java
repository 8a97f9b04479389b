/*
 * Abstract base that every perspective extends. It holds the editor, an optional title string
 * resource and the lifecycle hooks the manager calls on start, stop and restart.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.content.Context;
import android.view.View;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.utils.AnalyticsUtils;

public abstract class Perspective {
	private Editor editor;
	/**
	 * Zero means no title has been set.
	 */
	private int title = 0;

	protected Perspective(Editor editor) {
		this.editor = editor;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public void refresh() {
	}

	public abstract View getToolbar();
	public abstract View getAuxxToolbar();
	public abstract boolean isActionMode();
	public abstract boolean isRelevant();
	
	/**
	 * Passes the concrete class's simple name to AnalyticsUtils.startScreen; overrides call super
	 * to keep this.
	 */
	public void onPerspectiveStart() {
		AnalyticsUtils.startScreen(getContext(), getClass().getSimpleName());
	}

	public void onPerspectiveStop() {

	}

	public void onPerspectiveRestart() {
	}

	public Context getContext() {
		return getEditor().getContext();
	}

	public Editor getEditor() {
		return editor;
	}

	/**
	 * Null when the editor's context does not implement PerspectiveManagerWrapper.
	 */
	public PerspectiveManager getPerspectiveManager() {
		return PerspectiveManager.get(getContext());
	}
}
