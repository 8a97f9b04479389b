/*
 * Each shape choice offered by the editor's tools pairs a drawable icon id, the ShapeType it
 * selects in the editor settings, and a string id for its title, all read back through the three
 * getters.
 */
package com.fenlerel.msgs.ui.editor.tools;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.settings.ShapeType;

public enum SettingShapeType {
	rectangle(R.drawable.sha_rectangle, ShapeType.rectangle, R.string.shape_rect),
	roundRect(R.drawable.sha_roud_rectangle, ShapeType.rounded_rectangle, R.string.shape_round_rect),
	ellipse(R.drawable.sha_ellipse, ShapeType.oval, R.string.shape_oval),
	lasso(R.drawable.sha_lasso, ShapeType.lasso, R.string.shape_lasso),
	polygon(R.drawable.sha_poligon, ShapeType.polygon, R.string.shape_polygon),
	polylasso(R.drawable.sha_polygonal_lasso, ShapeType.polylasso, R.string.shape_polygonal_lasso);

	private int res;
    private ShapeType shapeType;
    private int title;

	/**
	 * Icon and title are Android resource ids, so they are handed to view or resource calls rather
	 * than shown as numbers.
	 */
	private SettingShapeType(int res, ShapeType shapeType, int title){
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
