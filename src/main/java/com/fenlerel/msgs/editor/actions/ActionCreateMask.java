package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Base;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layout.layers.LayerRow;

/**
 * Adds a mask to the row's layer: with a selection, a mask that shows only the selected area,
 * otherwise an empty mask that shows the whole layer.
 */
public class ActionCreateMask extends Action {

    private LayerRow layerRow;

    public ActionCreateMask(Editor editor, LayerRow layerRow) {
        super(editor, R.string.action_new_pix_mask);
        this.layerRow = layerRow;
    }

    @Override
    public void execute() {
        // A selection gives a hiding mask made from it. Without a selection the mask is an empty
        // revealing one.
        if (getEditor().hasClipper()) {
            getEditor().getEditController().createMaskFromClipper(layerRow.getItemId(), Mask.Type.hiding);
        } else {
            getEditor().getEditController().createMask(layerRow.getItemId(), Mask.Type.revealing);
        }
    }

    @Override
    public boolean isEnabled() {
        // Same check as the static one, so the menu and the action always agree.
        return isActionEnabled(getEditor(), layerRow.getItemId());
    }

    /**
     * Only a layer without a mask can get a new one.
     */
    public static boolean isActionEnabled(Editor editor, String layer) {
        // An id that no longer names a layer disables the action.
        Base.Layer item = editor.getLayer(layer);
        return item != null && !item.hasMask();
    }
}
