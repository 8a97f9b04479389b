package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;

/**
 * Removes the mask of a layer.
 */
public class ActionDeleteMask extends Action {

    private String layer;

    public ActionDeleteMask(Editor editor, String layer) {
        super(editor, R.string.action_delete_mask);
        this.layer = layer;
    }

    @Override
    public void execute() {
        getEditor().getEditController().deleteMask(layer);
    }

    @Override
    public boolean isEnabled() {
        return isActionEnabled(getEditor(), layer);
    }

    /**
     * Only a layer that has a mask can lose it.
     */
    public static boolean isActionEnabled(Editor editor, String layer) {
        // This is the opposite of the ActionCreateMask check, so for an existing layer exactly one
        // of the two actions is enabled.
        Base.Layer item = editor.getLayer(layer);
        return item != null && item.hasMask();
    }
}
