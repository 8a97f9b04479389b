/*
 * Holds the dark-gray palette shared by the layer toolbars and builds their
 * HorizontalToolbarOptions. Each factory returns a new options object, so callers can change one
 * without affecting the others. The factories differ only in background, border and opened-button
 * colors.
 */
package com.fenlerel.msgs.ui.context;

import android.content.Context;
import android.graphics.Color;

import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;

public class ToolbarOptions {

	/**
	 * Gray levels rise from near-black 26 through 34 and 51 up to 77, which marks highlighted or
	 * selected rows.
	 */
	public static final int COLOR_ACTIONBAR = Color.rgb(34, 34, 34);
	public static final int COLOR_BACKGROUND_TOOLBAR = COLOR_ACTIONBAR;
	public static final int COLOR_TOOLBAR = Color.rgb(51, 51, 51);
	public static final int COLOR_TOOLSTB_TOP = Color.BLACK;
	public static final int COLOR_TOPTB_BOTTOM = Color.rgb(26, 26, 26);
	public static final int COLOR_LIGNT = Color.rgb(77, 77, 77);
	public static final int COLOR_LAYER_ROW_SELECTED = COLOR_LIGNT;

	public static HorizontalToolbarOptions buildPopupToolbarOptions(Context ctx) {

		return new HorizontalToolbarOptions(ctx, COLOR_TOOLBAR, COLOR_TOOLSTB_TOP, 0);
	}

	/**
	 * Used by both ContextToolbar toolbars; opened buttons get the lighter COLOR_TOOLBAR
	 * background.
	 */
	public static HorizontalToolbarOptions buildLayerToolbarOptions(Context ctx) {

		HorizontalToolbarOptions layerToolbarOptions = new HorizontalToolbarOptions(ctx);
		layerToolbarOptions.setToolbarBackground(COLOR_ACTIONBAR);
		layerToolbarOptions.setBorderColorTop(COLOR_TOOLSTB_TOP);
		layerToolbarOptions.setBtnBackgroundOpened(COLOR_TOOLBAR);
		return layerToolbarOptions;
	}

	public static HorizontalToolbarOptions buildLayerViewTbBottom(Context ctx) {

		HorizontalToolbarOptions layerToolbarOptions = new HorizontalToolbarOptions(ctx);
		layerToolbarOptions.setToolbarBackground(COLOR_ACTIONBAR);
		layerToolbarOptions.setBorderColorTop(COLOR_LIGNT);
		return layerToolbarOptions;
	}

	/**
	 * Unlike buildLayerViewTbBottom, it adds a dark bottom border and keeps a black top border.
	 */
	public static HorizontalToolbarOptions buildLayerViewTbTop(Context ctx) {

		HorizontalToolbarOptions layerToolbarOptions = new HorizontalToolbarOptions(ctx);
		layerToolbarOptions.setToolbarBackground(COLOR_ACTIONBAR);
		layerToolbarOptions.setBorderColorBottom(COLOR_TOPTB_BOTTOM);
		layerToolbarOptions.setBorderColorTop(COLOR_TOOLSTB_TOP);
		return layerToolbarOptions;
	}
}
