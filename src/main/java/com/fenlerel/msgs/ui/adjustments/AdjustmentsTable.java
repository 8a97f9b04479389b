/*
 * Stacks one AdjustmentsRow per adjustment type (brightness, contrast, saturation and hue) in a
 * vertical scrollable list on a dark background. Rows call back into it to choose the selected row
 * and to set the header text, which it passes on to the owning AdjustmentsView. Rows are created
 * by prepareUI from the constructor, so setSelectedAdjustment relies on that having run.
 */
package com.fenlerel.msgs.ui.adjustments;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.utils.MsgsLogger;

public class AdjustmentsTable extends FrameLayout  {
	public static final MsgsLogger logger = MsgsLogger.get(AdjustmentsTable.class);

	private AdjustmentsView parent;
	private AdjustmentsRow brightnessRow;
	private AdjustmentsRow contrastRow;
	private AdjustmentsRow hueRow;
	private AdjustmentsRow saturationRow;
	private Layer lastSelection;

	
	private LinearLayout container;

	public AdjustmentsTable(Context context, AdjustmentsView parent) {
		super(context);
		this.parent = parent;

		setBackgroundColor(Color.rgb(51,51,51));

		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);

		ScrollView sv = new ScrollView(getContext());
		sv.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		sv.setVerticalFadingEdgeEnabled(false);
		sv.setVerticalScrollBarEnabled(false);
		// fillViewport stretches the list to the full height even when the rows are shorter than
		// the view.
		sv.setFillViewport(true);
		addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		prepareUI();
	}

	/**
	 * Resolves the string resource id, as produced by the row's name lookup, before forwarding the
	 * text.
	 */
	public void setHeaderInfo(int title, int value) {
		setHeaderInfo(getResources().getString(title), value);
	}

	public void setHeaderInfo(String title, int value) {
		parent.setHeaderInfo(title, value);
	}

	/**
	 * Selects the row for the given type and deselects the other three; a type other than these
	 * four leaves every row as it was.
	 */
	public void setSelectedAdjustment(Adjustment.Types type) {
		
		if(type == Adjustment.Types.brightness){
			brightnessRow.setSelected(true);
			contrastRow.setSelected(false);
			hueRow.setSelected(false);
			saturationRow.setSelected(false);
		}else if (type == Adjustment.Types.contrast){
			brightnessRow.setSelected(false);
			contrastRow.setSelected(true);
			hueRow.setSelected(false);
			saturationRow.setSelected(false);
		}else if (type == Adjustment.Types.hue){
			brightnessRow.setSelected(false);
			contrastRow.setSelected(false);
			hueRow.setSelected(true);
			saturationRow.setSelected(false);
		}else if (type == Adjustment.Types.saturation){
			brightnessRow.setSelected(false);
			contrastRow.setSelected(false);
			hueRow.setSelected(false);
			saturationRow.setSelected(true);
		}
	}

	/**
	 * Screen order follows these addView calls, with saturation above hue; each row registers
	 * itself as a project listener while it is built.
	 */
	private void prepareUI() {
		brightnessRow = new AdjustmentsRow(getContext(),
				Adjustment.Types.brightness, this);
		container.addView(brightnessRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contrastRow = new AdjustmentsRow(getContext(),
				Adjustment.Types.contrast, this);
		container.addView(contrastRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		saturationRow = new AdjustmentsRow(getContext(),
				Adjustment.Types.saturation, this);
		container.addView(saturationRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		hueRow = new AdjustmentsRow(getContext(), Adjustment.Types.hue, this);
		container.addView(hueRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
