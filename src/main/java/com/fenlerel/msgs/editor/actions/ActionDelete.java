/*
 * Delete action for one or several item ids. execute asks the delete controller first. It either
 * shows a toast refusing the deletion or asks for confirmation, and on ok deletes the whole list
 * in one call.
 */
package com.fenlerel.msgs.editor.actions;

import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.editor.editor.Editor;

import java.util.Arrays;
import java.util.List;

/**
 * Deletes one item or the given items after confirmation; the last layers of the project cannot
 * be deleted.
 */
public class ActionDelete extends Action {

    private List<String> ids;

    public ActionDelete(Editor editor, String id) {
        // Arrays.asList gives a fixed-size list holding the single id; this class only reads it.
        this(editor, Arrays.asList(id));
    }

    public ActionDelete(Editor editor, List<String> ids) {
        super(editor, R.string.action_delete);
        this.ids = ids;
    }

    @Override
    public void execute() {
        // canDelete is evaluated again on every run rather than taken from isEnabled, so the
        // outcome reflects the project at the moment of the tap.
        if (!getEditor().getDeleteContentController().canDelete(ids)) {
            Toast.makeText(getContext(), R.string.delete_cannot_remove_last_layer,
                    Toast.LENGTH_SHORT).show();
        } else {
            confirm(R.string.delete_confirm_layer, new ConfirmedListener() {
                @Override
                public void confirmed() {
                    getEditor().getDeleteContentController().delete(ids);
                }
            });
        }
    }

    @Override
    public boolean isEnabled() {
        // An empty selection has nothing to delete.
        return !ids.isEmpty() && getEditor().getDeleteContentController().canDelete(ids);
    }
}
