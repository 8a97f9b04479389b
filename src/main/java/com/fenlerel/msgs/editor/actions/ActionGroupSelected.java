/*
 * Groups the items selected in a layers table view. It prompts for a name prefilled by the
 * grouping controller, then asks that controller to build a new group with that name from the
 * selected ids under the view's current root.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;

public class ActionGroupSelected extends Action {

    private LayersTableView layersTableView;

    public ActionGroupSelected(LayersTableView layersTableView) {
        super(layersTableView.getLayout().getEditor(), R.string.action_group_layers);
        this.layersTableView = layersTableView;
    }

    @Override
    public void execute() {
        askForText(getTitle(), getEditor().getGroupingController().createGroupName(),
                new TextListener() {

            @Override
            public void onText(String text) {
                // The root id and the selection are read when the name arrives, not when the
                // prompt opens.
                getEditor().getGroupingController().createGroupFromSelection(
                        layersTableView.getRootId(), text, layersTableView.getSelectedItemIds());
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // Enabled only while at least one item is selected.
        return layersTableView.getSelectedItemsCount() != 0;
    }

}
