/*
 * Pairs each clipper selection shape with its carousel icon, its title string and the ShapeType
 * the clipper tool uses. Declaration order gives the carousel positions, from rectangle at 0 to
 * lasso at 3.
 */
package com.fenlerel.msgs.editor.toolbars.select;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.ShapeType;

public enum SelectionShapeType {
    rectangle(R.drawable.clipper_shape_rect, ShapeType.rectangle, R.string.tb_clipper_shape_rect),
    roundRect(R.drawable.clipper_shape_round_rect, ShapeType.rounded_rectangle, R.string.tb_clipper_shape_round_rect),
    ellipse(R.drawable.clipper_shape_oval, ShapeType.oval, R.string.tb_clipper_shape_oval),
    lasso(R.drawable.clipper_shape_lasso, ShapeType.lasso, R.string.tb_clipper_shape_lasso);

    private int res, title;
    private ShapeType shapeType;

    /**
     * Arguments come in icon, shape, title order, which differs from the order of the getters.
     */
    private SelectionShapeType(int res, ShapeType shapeType, int title) {
        this.res = res;
        this.shapeType = shapeType;
        this.title = title;
    }

    public int getDrawable() {
        return res;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public int getTitle() {
        return title;
    }
}
