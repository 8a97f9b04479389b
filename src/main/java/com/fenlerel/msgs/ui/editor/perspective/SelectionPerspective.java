/*
 * Sets up the selection perspective. Its vertical toolbar holds, in order: transform of the
 * selected data, zoom, the three selection shapes, the selection-shape transform, and the
 * selection lock. The aux toolbar is a region-operation bar that reads the editor settings.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.ui.editor.tools.SettingSelectionShapeType;
import com.fenlerel.msgs.ui.editor.tools.ToolbarRegionOp;

public class SelectionPerspective extends CommonPerspective {

    public SelectionPerspective(Editor editor) {
        super(editor, true, null);
        setTitle(R.string.selection_tool_title);
    }

    @Override
    protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
        EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());
        return builder.buildTransformSelectedData().buildZoom().addSeparator().buildSelectionShape(SettingSelectionShapeType.rectangle).buildSelectionShape(SettingSelectionShapeType.roundRect).buildSelectionShape(SettingSelectionShapeType.ellipse).buildTransformSelectionShape().addSeparator().buildLockSelection().getToolbar();
    }


    @Override
    public View buildAuxToolbar() {
        return new ToolbarRegionOp(getContext(), getEditor().getSettings(), true);
    }

}
