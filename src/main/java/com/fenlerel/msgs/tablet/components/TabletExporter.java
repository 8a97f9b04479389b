package com.fenlerel.msgs.tablet.components;

import android.content.Context;

import com.fenlerel.msgs.ui.project.ExportProgressDlg;
import com.fenlerel.msgs.ui.project.Exporter;

/**
 * Exporter variant whose crop step hands off to the tablet appearance instead of cropping itself.
 */
public class TabletExporter extends Exporter {
	Appearance mAppearance;

	public TabletExporter(Context context, boolean imgOnly, ExportProgressDlg.Listener sharedLoadListener,
			Appearance appearance) {
		super(context, imgOnly, sharedLoadListener);
		mAppearance = appearance;
	}

	@Override
	protected void onCrop() {
		// Crop runs through the appearance's crop tool rather than inside the export flow; it is
		// started as the Crop button starts it, so the panels show the crop tool.
		mAppearance.startTool(ToolType.CROP);
	}
}
