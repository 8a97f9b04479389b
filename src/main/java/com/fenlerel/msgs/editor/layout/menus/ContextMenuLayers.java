/*
 * Overflow menu for the layers panel that offers three ways to add a new layer: empty, from the
 * gallery and from a camera capture.
 */
package com.fenlerel.msgs.editor.layout.menus;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.actions.ActionNew;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;

public class ContextMenuLayers extends ContextMenu {
	private LayersTableView layersTableView;

	public ContextMenuLayers(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColorResource(R.color.actionbar);
	}

	public void setLayersTableView(LayersTableView layersTableView) {
		this.layersTableView = layersTableView;
	}

	public boolean prepareItems() {
        boolean result;

		// Until setLayersTableView has been called, the menu stays empty and false is returned.
		if (layersTableView == null)
			result = false;
		else {
		    // Each ActionNew is given the table view, not the editor.
		    addAction(new ActionNew(layersTableView, ActionNew.Type.empty));
            addAction(new ActionNew(layersTableView, ActionNew.Type.gallery));
            addAction(new ActionNew(layersTableView, ActionNew.Type.capture));

            result = true;
		}

		return result;
	}
}
