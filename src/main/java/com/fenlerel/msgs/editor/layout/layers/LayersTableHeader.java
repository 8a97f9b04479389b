/*
 * Header bar above the layers table, with two modes chosen by the view's multiple-selection flag.
 * Normally it shows the group title and the new-layer and table menus, plus a back icon inside a
 * nested group. In multiple selection it shows the selected count, a delete button, an exit button
 * and the selection menu. setLayersTableView must be called before any click or update, since each
 * handler reaches the editor through that view. update reads the root, mode and selection from the
 * view each time it runs.
 */
package com.fenlerel.msgs.editor.layout.layers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.overflow.OverflowButton;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.actions.ActionDelete;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layout.menus.ContextMenuLayers;
import com.fenlerel.msgs.editor.layout.menus.ContextMenuSelection;
import com.fenlerel.msgs.editor.layout.menus.ContextMenuTable;

public class LayersTableHeader extends FrameLayout {

    private LayersTableView layersTableView;
    private ContextMenuTable overflowStandard;
    private ContextMenuLayers overflowNewLayer;
    private ContextMenuSelection overflowMultSelection;
    private TextView groupName;
    private TextView selectedLayers;
    private ImageView backToUpperRoot;
    private View deleteLayers;
    private View exitMultSelection;
    private View separator;

    public LayersTableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layers_table_header, this);

        // The new-layer menu is located through OverflowButton.find using the button's id, rather
        // than by a direct findViewById cast.
        overflowNewLayer = (ContextMenuLayers)OverflowButton.find(this, R.id.la_new_empty_layer);
        overflowMultSelection = (ContextMenuSelection)findViewById(R.id.overflow_multiple);
        overflowStandard = (ContextMenuTable)findViewById(R.id.overflow_title);
        groupName = (TextView)findViewById(R.id.title);
        selectedLayers = (TextView)findViewById(R.id.selected_layers);
        backToUpperRoot = (ImageView)findViewById(R.id.header_icon);
        deleteLayers = findViewById(R.id.lt_delete_items);
        exitMultSelection = findViewById(R.id.exit_multiple_selection);
        separator = findViewById(R.id.separator);

        backToUpperRoot.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                handleBackToUpper();
            }
        });
        backToUpperRoot.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return handleBackToUpperToast();
            }
        });
        deleteLayers.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                handleMultipleDelete();
            }
        });
        exitMultSelection.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                handleExitMultipleSelection();
            }
        });

        ViewUtils.setHint(this, R.id.exit_multiple_selection, R.string.action_exit_multiple_selection);
        ViewUtils.setHint(this, R.id.lt_delete_items, R.string.action_delete_selected_layers);
        ViewUtils.setHint(this, R.id.la_new_empty_layer, R.string.action_new_layer);
    }

    public void setLayersTableView(LayersTableView layersTableView) {
        this.layersTableView = layersTableView;
        // All three menus get the same view, so their actions work on the same root and selection
        // as the header.
        overflowStandard.setLayersTableView(layersTableView);
        overflowMultSelection.setLayersTableView(layersTableView);
        overflowNewLayer.setLayersTableView(layersTableView);
    }

    private Editor getEditor() {
        return getLayersView().getLayout().getEditor();
    }

    private LayersTableView getLayersView() {
        return this.layersTableView;
    }

    private void handleExitMultipleSelection() {
        getLayersView().stopMultipleSelection();
    }

    private void handleMultipleDelete() {
        // Deletes the current selection, and only when ActionDelete reports itself enabled for
        // those ids.
        ActionDelete actionDelete = new ActionDelete(this.getEditor(), layersTableView.getSelectedItemIds());
        if (actionDelete.isEnabled())
            actionDelete.execute();
    }

    private boolean handleBackToUpperToast() {
        String rootId = getLayersView().getRootId();
        // The toast explains the back icon only when the root has a parent. The method always
        // returns true, so the long press is consumed and no click follows it.
        if (rootId != null) {
            if (this.getEditor().getGroup(rootId).getParent() != null)
                Toast.makeText(getContext(), R.string.action_back_to_parent_group, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void handleBackToUpper() {
        // A null root id is left alone; otherwise the current root's parent becomes the new root,
        // and then the working layer is updated.
        if (getLayersView().getRootId() != null) {
            getLayersView().setRoot(findRoot().getParent());
            getLayersView().updateProperWorkingLayer();
        }
    }

    private Base.Group findRoot() {
        return getEditor().getGroup(getLayersView().getRootId());
    }

    public void update() {
        // Expects the root id to resolve to a group; a null parent marks the top level.
        Base.Group root = getLayersView().getEditor().getGroup(getLayersView().getRootId());
        boolean nullParent = (root.getParent() == null);
        boolean currentIsMultiple = layersTableView.isMultipleSelection();
        boolean showGroupTitle = getContext().getResources().getBoolean(R.bool.show_group_title);

        ViewUtils.setVisible(currentIsMultiple, deleteLayers, overflowMultSelection, separator, exitMultSelection, selectedLayers);
        ViewUtils.setVisible(!currentIsMultiple, overflowNewLayer, overflowStandard, groupName);
        // The back icon appears only in normal mode and only below the top level.
        ViewUtils.setVisible(!currentIsMultiple && !nullParent, backToUpperRoot);

        // The top level always shows the generic layers label; a nested group shows its own name
        // only when the show_group_title resource is true, and an empty title otherwise.
        groupName.setText(nullParent ? getContext().getString(R.string.common_layers) :
                (showGroupTitle ? root.getName() : ""));
        selectedLayers.setText(String.valueOf(getLayersView().getSelectedItemsCount()));

        if (layersTableView.isMultipleSelection()) {
            // When ActionDelete reports the selection cannot be deleted, the delete button is
            // disabled and drawn at half alpha.
            boolean deleteIsEnabled = new ActionDelete(this.getEditor(), layersTableView.getSelectedItemIds()).isEnabled();
            deleteLayers.setEnabled(deleteIsEnabled);
            deleteLayers.setAlpha(deleteIsEnabled ? 1.0f : 0.5f);
        }
    }
}
