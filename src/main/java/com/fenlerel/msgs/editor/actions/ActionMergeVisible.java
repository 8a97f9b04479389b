/*
 * Merges the visible layers under the layer view's current root after the user confirms, with the
 * merging controller doing the work inside a progress display. Type sets only the title: the group
 * constant reuses the merge-down title string, and both types run the same mergeVisible call.
 */
package com.fenlerel.msgs.editor.actions;

import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.common.ui.dlg.ProgressListener;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;

public class ActionMergeVisible extends Action {

    public enum Type {
        full(R.string.action_merge_visible),
        group(R.string.action_merge_down);

        int title;

        Type(int title) {
            this.title = title;
        }
    }

    private LayersTableView layersTableView;

    public ActionMergeVisible(Editor editor, Type type, LayersTableView layersTableView) {
        super(editor, type.title);
        this.layersTableView = layersTableView;
    }

    @Override
    public void execute() {
        confirm(R.string.action_merge_visible_confirm, new ConfirmedListener() {
            @Override
            public void confirmed() {
                mergeVisible();
                Toast.makeText(getContext(), R.string.action_merge_visible_success,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void mergeVisible() {
        progress(new OnProgressStartedListener() {
            @Override
            public void onProgressStarted(ProgressListener listener) {
                getEditor().getMergingController().mergeVisible(layersTableView.getRootId());
            }
        });
    }


    @Override
    public boolean isEnabled() {
        // Enabled only when the shown root has a visible layer, the same check the flatten action
        // uses.
        return getEditor().hasVisibleLayers(layersTableView.getRootId());
    }


}
