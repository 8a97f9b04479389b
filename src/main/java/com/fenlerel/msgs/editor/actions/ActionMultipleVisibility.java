/*
 * Shows or hides every item selected in a layers table view in one edit-controller call. The show
 * flag picks both the title and the target state, and the view refreshes its selection afterwards
 * so it reflects the new visibility.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;

import java.util.List;

public class ActionMultipleVisibility extends Action {

    private LayersTableView layersTableView;
    private boolean show;

    public ActionMultipleVisibility(LayersTableView layersTableView, boolean show) {
        super(layersTableView.getLayout().getEditor(), show ? R.string.action_show_all : R.string.action_hide_all);
        this.layersTableView = layersTableView;
        this.show = show;
    }

    @Override
    public void execute() {
        List<String> ids = layersTableView.getSelectedItemIds();
        getEditor().getEditController().changeVisibillity(show, ids);
        layersTableView.updateSelection();
    }

    @Override
    public boolean isEnabled() {
        // Enabled when any selected item differs from the target state. With show true and every
        // selected item already visible, it returns false, and with no selection it also returns
        // false.
        List<Base.Item> items = layersTableView.getSelectedItems();
        for(Base.Item item : items) {
            if(item.isVisible() != show)
                return true;
        }
        return false;
    }
}
