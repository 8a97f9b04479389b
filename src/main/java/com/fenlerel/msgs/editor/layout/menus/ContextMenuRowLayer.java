/*
 * Per-row overflow menu for a single layer. It shows an opacity seekbar at the top, then blend,
 * delete, optional rename, duplicate, merge down and fill, and conditional entries for leaving the
 * parent group and for creating or deleting a mask. Both the layer id and the editor come from the
 * LayerRow given to setLayerRow, which must be set before use.
 */
package com.fenlerel.msgs.editor.layout.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.overflow.OverflowButton;
import com.fenlerel.msgs.editor.actions.ActionBlend;
import com.fenlerel.msgs.editor.actions.ActionCreateMask;
import com.fenlerel.msgs.editor.actions.ActionDelete;
import com.fenlerel.msgs.editor.actions.ActionDeleteMask;
import com.fenlerel.msgs.editor.actions.ActionDuplicate;
import com.fenlerel.msgs.editor.actions.ActionFill;
import com.fenlerel.msgs.editor.actions.ActionMergeDown;
import com.fenlerel.msgs.editor.actions.ActionParentUp;
import com.fenlerel.msgs.editor.actions.ActionRename;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layout.layers.LayerRow;

public class ContextMenuRowLayer extends ContextMenu {
    private LayerRow layerRow;

    public ContextMenuRowLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColorResource(R.color.actionbar);
    }

    public boolean prepareItems() {
        boolean result;

        if (getEditor() == null)
            result = false;
        else {
            // The seekbar is built from the layer's live visibility and opacity, read again each
            // time the menu opens.
            addOpacitySeekbar();
            addSeparator();
            addAction(new ActionBlend(getEditor(), getLayer()));
            addSeparator();
            addAction(new ActionDelete(getEditor(), getLayer()));
            // Rename is offered only when the row's title is showing.
            if (layerRow.isTitleVisible()) {
                addAction(new ActionRename(getEditor(), getLayer()));
            }
            addAction(new ActionDuplicate(getEditor(), getLayer()));
            addAction(new ActionMergeDown(getEditor(), getLayer()));
            addAction(new ActionFill(getEditor(), layerRow.getLayersTable().getLayersTableView().getLayout(), getLayer()));

            /* Move out of the parent group unless the parent is the root */
            Base.Layer item = layerRow.getItem();
            // A grandparent is required. A layer directly under the root has the root as its
            // parent, whose getParent() is null, so no item is added; a layer inside a group that
            // sits in the root does get it.
            if (item.getParent() != null && item.getParent().getParent() != null) {
                addAction(new ActionParentUp(getEditor(), item.getId()));
            }

            // Each mask item brings its own separator and is added only when its static check
            // passes, so neither, one or both may appear.
            if (ActionCreateMask.isActionEnabled(getEditor(), getLayer())) {
                addSeparator();
                addAction(new ActionCreateMask(getEditor(), getLayerRow()));
            }

            if (ActionDeleteMask.isActionEnabled(getEditor(), getLayer())) {
                addSeparator();
                addAction(new ActionDeleteMask(getEditor(), getLayer()));
            }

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

    private void addOpacitySeekbar() {
        // Looks the layer up by id in the editor rather than using the row's item.
        Base.Layer layer = getEditor().getLayer(getLayer());
        addSeekbar(R.string.color_value_opacity, layer.isVisible(), layer.getOpacity(),
                   new OverflowButton.SeekbarProgressListener() {
                       @Override
                       public void onProgressChanged(int progress) {
                           // The id is read from the row again on every progress change, so each
                           // slider step becomes one changeOpacity call.
                           getEditor().getEditController().changeOpacity(getLayer(), progress);
                       }
                   });
    }

    public String getLayer() {
        return layerRow.getItemId();
    }

    public void setLayerRow(LayerRow l) {
        layerRow = l;
    }

    public Editor getEditor() {
        return layerRow.getLayersTable().getLayersTableView().getLayout().getEditor();
    }

    public LayerRow getLayerRow() {
        return layerRow;
    }
}
