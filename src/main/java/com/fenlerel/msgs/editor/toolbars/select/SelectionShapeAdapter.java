/*
 * Feeds the SelectionShapeType constants to an option carousel by ordinal position. The clipper
 * tool's selection shape is the single source of which item is selected. Choosing an item first
 * sends an analytics event and then sets that shape on the clipper.
 */
package com.fenlerel.msgs.editor.toolbars.select;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.settings.ShapeType;
import com.fenlerel.msgs.editor.toolbars.Toolbar;

class SelectionShapeAdapter implements OptionSelectItemAdapter {
	private Editor editor;

	SelectionShapeAdapter(Editor editor) {
		this.editor = editor;
	}

	public Context getContext() {
		return editor.getContext();
	}

	public Editor getEditor() {
		return editor;
	}

	/**
	 * Position must be a valid SelectionShapeType ordinal, 0 to 3; any other value throws.
	 */
	public SelectionShapeType getItem(int position) {
		return SelectionShapeType.values()[position];
	}

	@Override
	public int getCount() {
		return SelectionShapeType.values().length;
	}

	@Override
	public Drawable getDrawable(int position) {
		return getContext().getResources().getDrawable(SelectionShapeType.values()[position].getDrawable());
	}

	@Override
	public int getTitle(int position) {
		return SelectionShapeType.values()[position].getTitle();
	}

	@Override
	public void setItemSelected(int position) {
		ShapeType type = SelectionShapeType.values()[position].getShapeType();
		// The event is sent before the tool changes. It is tagged with the simple names Toolbar
		// and ToolbarClipper and the chosen ShapeType.
		editor.getAnalyticsHandler().sendEvent(Toolbar.class.getSimpleName(), ToolbarClipper.class.getSimpleName(), type);
		getEditor().getToolsController().getToolClipper().setSelectionType(type);
	}

	@Override
	public boolean isItemSelected(int position) {
		return getEditor().getToolsController().getToolClipper().getSelectionType() == getItem(position).getShapeType();
	}
}
