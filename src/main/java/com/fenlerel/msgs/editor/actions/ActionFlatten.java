/*
 * Flattens the layers under the layer view's current root after the user confirms, with the
 * merging controller doing the work inside a progress display. The Type enum only picks the menu
 * title, image or group, and both types run the same flatten call.
 */
package com.fenlerel.msgs.editor.actions;

import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.ConfirmedListener;
import com.fenlerel.msgs.common.ui.dlg.ProgressListener;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;

public class ActionFlatten extends Action {

    /**
     * Each constant holds the string resource that becomes this action's title.
     */
    public enum Type {
        full(R.string.action_flatten_image),
        group(R.string.action_flatten_group);

        int title;

        Type(int title) {
            this.title = title;
        }
    }

    private LayersTableView layersTableView;

    public ActionFlatten(Editor editor, Type type, LayersTableView layersTableView) {
        super(editor, type.title);
        this.layersTableView = layersTableView;
    }

    @Override
    public void execute() {
        confirm(R.string.action_flatten_confirm, new ConfirmedListener() {
            @Override
            public void confirmed() {
                flatten();
                // The toast follows the call to flatten() and does not depend on any result from
                // it.
                Toast.makeText(getContext(), R.string.action_flatten_success,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void flatten() {
        progress(new OnProgressStartedListener() {
            @Override
            public void onProgressStarted(ProgressListener listener) {
                getEditor().getMergingController().flatten(layersTableView.getRootId());
            }
        });

    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the editor reports at least one visible layer under the root the view
        // currently shows.
        return getEditor().hasVisibleLayers(layersTableView.getRootId());
    }


}
