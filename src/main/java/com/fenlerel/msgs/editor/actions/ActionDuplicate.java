/*
 * Menu action that hands the layer id to the editor's create-content controller. It counts as
 * enabled only while the editor can still find that layer.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;

/**
 * Duplicates a layer; the copy is placed right above the original.
 */
public class ActionDuplicate extends Action {

    private String id;

    public ActionDuplicate(Editor editor, String id) {
        super(editor, R.string.action_duplicate);
        this.id = id;
    }

    @Override
    public void execute() {
        getEditor().getCreateContentController().duplicate(id);
    }

    @Override
    public boolean isEnabled() {
        // getLayer gives null for an unknown id, so a stale id reports disabled.
        return getEditor().getLayer(id) != null;
    }
}
