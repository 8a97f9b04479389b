/*
 * Adapts the SelectionOpItem constants to an option selector, using each constant's ordinal as its
 * position. Selection is not stored here. It is read from and written to the clipper tool's
 * current Region.Op through the editor.
 */
package com.fenlerel.msgs.editor.toolbars.select;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgs.editor.editor.Editor;

public class SelectionOpAdapter implements OptionSelectItemAdapter {
	private Editor editor;

	public SelectionOpAdapter(Editor editor) {
		this.editor = editor;
	}

	private SelectionOpItem getItem(int position) {
		// Position must lie in 0 to getCount()-1; any other value throws
		// ArrayIndexOutOfBoundsException.
		return SelectionOpItem.values()[position];
	}

	@Override
	public int getCount() {
		return SelectionOpItem.values().length;
	}

	@Override
	public Drawable getDrawable(int position) {
		return getContext().getResources().getDrawable(SelectionOpItem.values()[position].getDrawable());
	}

	@Override
	public int getTitle(int position) {
		return SelectionOpItem.values()[position].getTitle();
	}

	@Override
	public boolean isItemSelected(int position) {
		// An item counts as selected when its op is the clipper's current op.
		return getItem(position).getOp() == getEditor().getToolsController().getToolClipper().getSelectionOp();
	}

	@Override
	public void setItemSelected(int position) {
		getEditor().getToolsController().getToolClipper().setSelectionOp(getItem(position).getOp());
	}

	public Editor getEditor() {
		return editor;
	}

	public Context getContext() {
		return getEditor().getContext();
	}
}
