/*
 * Overflow menu for working with several layers at once: group the selected ones, show or hide
 * them, and select all, invert or none. Editor and layout are both reached through the
 * LayersTableView set by setLayersTableView, so that setter has to run before the menu is built.
 */
package com.fenlerel.msgs.editor.layout.menus;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.actions.ActionGroupSelected;
import com.fenlerel.msgs.editor.actions.ActionMultipleVisibility;
import com.fenlerel.msgs.editor.actions.ActionSelect;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;

public class ContextMenuSelection extends ContextMenu {
    private LayersTableView layersTableView;
    
    public ContextMenuSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColorResource(R.color.actionbar);
    }
    
    public boolean prepareItems() {
        boolean result = false;
        
        // Only the editor is null-checked; a missing table view throws inside getEditor before
        // this test is reached.
        if (getEditor() != null) {
            addAction(new ActionGroupSelected(getLayersTableView()));
            addAction(new ActionMultipleVisibility(getLayersTableView(), true));
            addAction(new ActionMultipleVisibility(getLayersTableView(), false));
            addSeparator();
            // The select actions take the editor as well as the table view, while the group and
            // visibility actions take only the table view.
            addAction(new ActionSelect(getEditor(), ActionSelect.Type.all, layersTableView));
            addAction(new ActionSelect(getEditor(), ActionSelect.Type.invert, layersTableView));
            addAction(new ActionSelect(getEditor(), ActionSelect.Type.none, layersTableView));
            result = true;
        }
        
        return result;
    }
    
    public Editor getEditor() {
        return getLayout().getEditor();
    }
    
    public MainActivityLayout getLayout() {
        return getLayersTableView().getLayout();
    }

    public LayersTableView getLayersTableView() {
        return layersTableView;
    }
    
    public void setLayersTableView(LayersTableView l) {
        layersTableView = l;
    }
}
