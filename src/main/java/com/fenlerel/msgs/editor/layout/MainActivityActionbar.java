/*
 * Base class for the editor's action bars. It keeps the main layout, takes its context from that
 * layout, and supplies the image-insert and undo/redo handlers that subclasses wire to their
 * buttons.
 */
package com.fenlerel.msgs.editor.layout;

import android.widget.RelativeLayout;

public abstract class MainActivityActionbar extends RelativeLayout {
	private MainActivityLayout layout;

	public MainActivityActionbar(MainActivityLayout layout) {
		super(layout.getContext());

		this.layout = layout;
	}

	public abstract void refreshState();

	public abstract void onHistoryStateChanged();

	public MainActivityLayout getLayout() {
		return layout;
	}

	protected void onActionInsertFromGallery() {
		getLayout().getMainActivity().getInsertHandler().requestInsertFromGallery();
	}

	protected void onActionInsertFromCamera() {
		getLayout().getMainActivity().getInsertHandler().requestInsertFromCamera();
	}

	protected void onActionUndo() throws Throwable {
		// Undo runs only when the editor allows it, so taps with no history do nothing; redo is
		// guarded the same way.
		if (layout.getEditor().canUndo()) {
			layout.getEditor().undo();
		}
	}

	protected void onActionRedo() throws Throwable {
		if (layout.getEditor().canRedo()) {
			layout.getEditor().redo();
		}
	}

}
