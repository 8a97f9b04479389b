/*
 * A horizontal toolbar with one button per SettingRegionOp value; each button shows whether its op
 * is the current selection op in EditorSettings and sets it when tapped. The toolbar registers
 * itself as a settings listener and calls refresh on every change, so a tap's effect comes back
 * through onSettingsChanged. useSelection picks between selection and shape icons for all buttons.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.ui.context.ToolbarOptions;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarBtnDescriptor;
import com.fenlerel.msgs.utils.AnalyticsItem;

public class ToolbarRegionOp extends HorizontalToolbar implements EditorSettingsListener {
	private EditorSettings settings;
	private boolean useSelection;
	private class RegionOpDescriptor implements HorizontalToolbarBtnDescriptor,
			ListenerTap
		{
		private SettingRegionOp regionOp;

		private RegionOpDescriptor(SettingRegionOp op) {
			this.regionOp = op;
		}

		@Override
		public int getResource() {
			// useSelection is fixed at construction, so the icon set cannot change without
			// building a new toolbar.
			return useSelection ? regionOp.getSelRes() : regionOp.getShapeRes();
		}

		@Override
		public int getTitle() {
			return regionOp.getTitle();
		}

		@Override
		public Drawable getDrawable() {
			return null;
		}

		@Override
		public String getStringTitle() {
			return null;
		}

		@Override
		public boolean isSelected() {
			return settings.getSelectionOp() == regionOp.getOp();
		}

		@Override
		public boolean isOpen() {
			return false;
		}

		@Override
		public boolean isGray() {
			return false;
		}

		@Override
		public void onBtnClick(Context activity) {
			// Only writes the setting; isSelected reads it back from settings, so no per-button
			// state is kept.
			settings.setSelectionOp(regionOp.getOp());
		}

		@Override
		public boolean isInvisible() {
			return false;
		}

		@Override
		public boolean isCrossed() {
			return false;
		}

		@Override
		public AnalyticsItem getAnalyticsItem() {
			return AnalyticsItem.ButtonLayerTable.setLabel("regionOp");
		}

		@Override
		public Bitmap getDrawableBitmap() {
			return null;
		}
	}

	public ToolbarRegionOp(Context context, EditorSettings settings, boolean useSelection) {
		super(context, ToolbarOptions.buildLayerToolbarOptions(context));
		this.settings = settings;
		this.useSelection = useSelection;
		// Registered before the buttons exist; the explicit refresh after the loop draws their
		// initial state.
		settings.addListener(this);
		for (SettingRegionOp op : SettingRegionOp.values()) {
			addButton(new RegionOpDescriptor(op));
		}
		refresh();
	}

	@Override
	public void onSettingsChanged(SettingType setting) {
		refresh();
	}
}
