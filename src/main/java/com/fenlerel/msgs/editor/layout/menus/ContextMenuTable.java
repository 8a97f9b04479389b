/*
 * Overflow menu for the layers table itself, whose items depend on which group the table is
 * showing. prepareItems compares the editor root's id with the table's root id. At the root it
 * offers an empty group, full merge-visible and flatten, and a multiple-selection toggle; inside a
 * group it offers rename, group-scoped merge and flatten, ungroup, empty group and the same
 * toggle. As the ungroup listener, it moves the table to the new parent when the group being shown
 * is dissolved.
 */
package com.fenlerel.msgs.editor.layout.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemCheckbox;
import com.fenlerel.msgs.editor.actions.Action;
import com.fenlerel.msgs.editor.actions.ActionFlatten;
import com.fenlerel.msgs.editor.actions.ActionGroupEmpty;
import com.fenlerel.msgs.editor.actions.ActionMergeVisible;
import com.fenlerel.msgs.editor.actions.ActionRename;
import com.fenlerel.msgs.editor.actions.ActionUngroup;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

public class ContextMenuTable extends ContextMenu implements ActionUngroup.OnGroupUngroupedListener {
    private LayersTableView layersTableView;
    
    public ContextMenuTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColorResource(R.color.actionbar);
    }

    public boolean prepareItems() {
        boolean result;
        
        if (getEditor() == null)
            result = false;
        else {
            // Example: if the table shows the editor root, the ids match and root items are built;
            // after opening a group, the table's root id is that group's id, so group items are
            // built.
            if (getEditor().getRoot().getId().equals(getTableRoot()))
                prepareItemsRoot();
            else 
                prepareItemsGroup();
            
            result = true;
        }
        
        return result;
    }
    
    @Override
    public void onClick(View v) {
        if (getEditor().isLocked())
            getEditor().unlock();
        else
            super.onClick(v);
    }

    private void prepareItemsRoot() {
        /* Group */
        addAction(new ActionGroupEmpty(getEditor(), getTableRoot()));
        addSeparator();
        
        /* Merge */
        addAction(new ActionMergeVisible(getEditor(), ActionMergeVisible.Type.full, getLayersTableView()));
        addAction(new ActionFlatten(getEditor(), ActionFlatten.Type.full, getLayersTableView()));
        addSeparator();

        add(buildToggleSelectionModeAction());

        if (TargetConfigManager.isDebug()) {
            // Debug-only item that sets the editor's working layer to null through
            // setWorkingLayerSafe.
            addAction(new Action(getEditor(), R.string.common_test) {
                public void execute() {
                    getEditor().setWorkingLayerSafe((Layer)null);
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
        }
    }

    private void prepareItemsGroup() {
        /* Rename */
        addAction(new ActionRename(getEditor(), getTableRoot()));
        addSeparator();
        
        /* Merge */
        addAction(new ActionMergeVisible(getEditor(), ActionMergeVisible.Type.group, getLayersTableView()));
        addAction(new ActionFlatten(getEditor(), ActionFlatten.Type.group, getLayersTableView()));
        addSeparator();

        /* Ungroup */
        addAction(new ActionUngroup(getEditor(), getTableRoot(), this));
        addAction(new ActionGroupEmpty(getEditor(), getTableRoot()));
        addSeparator();

        add(buildToggleSelectionModeAction());
    }

    public Editor getEditor() {
        return layersTableView.getLayout().getEditor();
    }

    public LayersTableView getLayersTableView() {
        return layersTableView;
    }
    
    private String getTableRoot() {
        return layersTableView.getRootId();
    }
    
    public void setLayersTableView(LayersTableView tw) {
        layersTableView = tw;
    }

    private OverflowItemCheckbox buildToggleSelectionModeAction() {
        return new OverflowItemCheckbox(R.string.action_toggle_multiple_selection) {
            @Override
            protected boolean getInitialChecked() {
                // The checkbox is rebuilt unchecked on every opening, because items are cleared
                // and added again each time.
                return false; /* Always initially unchecked */
            }

            @Override
            protected CompoundButton.OnCheckedChangeListener getListener() {
                return (new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
	                    // isChecked is ignored: any change starts multiple selection on the table
	                    // and closes the popup.
	                    layersTableView.startMultipleSelection();
	                    dismissPopup();						
					}
                });
            }
        }; 
    }

    @Override
    public void onGroupUngrouped(Base.Group newParent) {
        // The root is switched before updateProperWorkingLayer runs, so that call sees the new
        // parent as the table's root.
        getLayersTableView().setRoot(newParent);
        getLayersTableView().updateProperWorkingLayer();
    }
}
