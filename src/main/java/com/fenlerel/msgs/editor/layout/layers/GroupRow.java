/*
 * Builds the table row for a group item. Tapping the icon makes the group the table's root and
 * then updates the working layer. Tapping the title does the same, except in multiple selection,
 * where it toggles the group's selection instead. A long press on either one starts a drag through
 * the table's shared handler.
 */
package com.fenlerel.msgs.editor.layout.layers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layout.menus.ContextMenuRowGroup;

public class GroupRow extends LayersTableRow {

    public GroupRow(Context context, LayersTable layersTable, String id) {
        super(context, R.layout.layers_table_group, layersTable, id);

        findViewById(R.id.group_icon).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same order as in the title handler: set the new root first, then update the
                // working layer.
                getLayersTable().getLayersTableView().setRoot(getItem());
                getLayersTable().getLayersTableView().updateProperWorkingLayer();
            }
        });
        findViewById(R.id.title).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (getLayersTable().getLayersTableView().isMultipleSelection())
                    selectOrToggle();
                else {
                    getLayersTable().getLayersTableView().setRoot(getItem());
                    getLayersTable().getLayersTableView().updateProperWorkingLayer();
                }
            }
        });

        findViewById(R.id.group_icon).setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                startDrag();
                return true;
            }
        });
        findViewById(R.id.title).setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                startDrag();
                return true;
            }
        });

        // Sets the title once at construction; refreshItems sets it again from the current name
        // whenever the table updates.
        ViewUtils.setText(this, R.id.title, getItem().getName());
        ((ContextMenuRowGroup)findViewById(R.id.overflow)).setGroupRow(this);
    }


    @Override
    protected Base.Group getItem() {
        // The cast holds because LayersTable.recreate only creates a GroupRow for items that are a
        // Base.Group; a null lookup passes through the cast.
        return (Base.Group)super.getItem();
    }

    @Override
    public void refreshItems() {
        Base.Group group = getItem();
        // Skips the update when the editor no longer resolves this id.
        if (group != null) {
            ((TextView)findViewById(R.id.title)).setText(group.getName());
        }
    }

    @Override
    public void refreshThumbnails() {

    }
}
