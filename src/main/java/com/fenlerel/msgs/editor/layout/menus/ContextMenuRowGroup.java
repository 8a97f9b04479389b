/*
 * Per-row overflow menu for a group in the layers table, offering rename, delete, ungroup and a
 * visibility toggle for that group's id. The editor is reached by walking from the GroupRow up
 * through its table and table view to the layout, so setGroupRow must be called before any click
 * or menu build.
 */
package com.fenlerel.msgs.editor.layout.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.actions.ActionDelete;
import com.fenlerel.msgs.editor.actions.ActionRename;
import com.fenlerel.msgs.editor.actions.ActionToggleVisible;
import com.fenlerel.msgs.editor.actions.ActionUngroup;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.layers.GroupRow;

public class ContextMenuRowGroup extends ContextMenu {
    private GroupRow groupRow;
    
    public ContextMenuRowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColorResource(R.color.actionbar);
    }
    
    public boolean prepareItems() {
        boolean result;
        
        if (getEditor() == null)
            result = false;
        else {
            addAction(new ActionRename(getEditor(), getItemId()));
            addAction(new ActionDelete(getEditor(), getItemId()));
            addAction(new ActionUngroup(getEditor(), getItemId()));
            addSeparator();
            // Unlike the id-based items above, the visibility toggle receives the row itself.
            addAction(new ActionToggleVisible(getEditor(), groupRow));

            result = true;
        }
        
        return result;
    }
    
    @Override
    public void onClick(View v) {
        // A locked editor is unlocked on click instead of the menu opening; this reads getEditor
        // without the null check that prepareItems has.
        if (getEditor().isLocked())
            getEditor().unlock();
        else
            super.onClick(v);
    }
    
    public Editor getEditor() {
        return getGroupRow().getLayersTable().getLayersTableView().getLayout().getEditor();
    }

    public String getItemId() {
        return getGroupRow().getItemId();
    }

    public GroupRow getGroupRow() {
        return groupRow;
    }
    
    public void setGroupRow(GroupRow g) {
        groupRow = g;
    }
}
