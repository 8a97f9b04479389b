/*
 * Lists the selection shapes offered on the toolbar. Each ties an icon and a title to the editor
 * ShapeType that buildSelectionShape stores in the settings and compares against when marking its
 * button selected.
 */
package com.fenlerel.msgs.ui.editor.tools;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.ShapeType;

public enum SettingSelectionShapeType {
    rectangle(R.drawable.sel_rectangle, ShapeType.rectangle, R.string.shape_rect),
    roundRect(R.drawable.sel_round_rect, ShapeType.rounded_rectangle, R.string.shape_round_rect),
    ellipse(R.drawable.sel_ellipse, ShapeType.oval, R.string.shape_oval);

    private int res;
    private ShapeType shapeType;
    private int title;

    SettingSelectionShapeType(int res, ShapeType shapeType, int title) {
        this.res = res;
        this.shapeType = shapeType;
        this.title = title;
    }

    public int getRes() {
        return res;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public int getTitle() {
        return title;
    }
}
