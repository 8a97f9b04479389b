/*
 * Opens the fill controls for one named layer after making that layer the editor's working layer;
 * the action is enabled only when the name is non-null and resolves to a visible layer.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;

public class ActionFill extends Action {

	private MainActivityLayout layout;
	private String layer;

	public ActionFill(Editor editor, MainActivityLayout layout, String layer) {
		super(editor, R.string.action_fill);
		this.layout = layout;
		this.layer = layer;
	}

	@Override
	public void execute() {
		fill();
	}

	@Override
	public boolean isEnabled() {
		Base.Layer layer = getEditor().getLayer(this.layer);
		return this.layer != null && layer != null && layer.isVisible();
	}

	private void fill() {
		// The working layer is set before the control opens, so the control starts with this layer
		// already current.
		getEditor().setWorkingLayerSafe(layer);
		layout.openFillControl();
	}
}
