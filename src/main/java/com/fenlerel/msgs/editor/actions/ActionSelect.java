/*
 * Changes the selection in a layers table view to all items, none or the inverse. The Type given
 * at construction picks both the title and which view method execute calls, and the action is
 * always enabled.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;

public class ActionSelect extends Action{

    /**
     * Each constant holds its title string resource, which the constructor reads through getTitle.
     */
    public enum Type {
        all(R.string.action_select_all),
        none(R.string.action_select_none),
        invert(R.string.action_select_inverse);

        private int title;

        Type(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }
    }

    private Type type;

    private LayersTableView layersTableView;

    public ActionSelect(Editor editor, Type type, LayersTableView layersTableView) {
        super(editor, type.getTitle());
        this.type = type;
        this.layersTableView = layersTableView;
    }

    @Override
    public void execute() {
        switch( type ) {

        case all:
            selectAll();
            break;
        case none:
            selectNone();
            break;
        case invert:
            selectInvert();
            break;
        // None of the three constants reaches this branch; a newly added constant would land here
        // and do nothing until handled.
        default:
            break;
        }
    }

    private void selectAll() {
        layersTableView.selectAll();
    }

    private void selectNone() {
        layersTableView.selectNone();
    }

    private void selectInvert() {
        layersTableView.selectInverse();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
