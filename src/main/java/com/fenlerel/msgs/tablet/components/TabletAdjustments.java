package com.fenlerel.msgs.tablet.components;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerEffect;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.tablet.view.TabletAdjustmentSeekBar;
import com.fenlerel.msgs.utils.ViewUtils;

/**
 * Handle the application adjustments for the tablet. It works directly with
 * the interface for the tablet layout: - the tablet seekbar - modifier text
 * for this adjustment - icon that toggles the adjustment between zero and its
 * previous value. This handler is the click listener of that icon.
 */
public class TabletAdjustments implements TabletAdjustmentSeekBar.AdjustmentSeekBarListener, ProjectContextListener,
		View.OnClickListener {
	/** constant : zero value associated with the seekbar */
	private final int zeroValue;
	/** constant : the adjustment type handled by this handler */
	private final Adjustment.Types adjustmentType;
	/** local constant: the actual context */
	private final Context mContext;
	/** the actual seekbar control */
	private final TabletAdjustmentSeekBar seekBar;
	/** the text control with the modifier values */
	private final TextView textValue;
	/** the value previously used when the reset button was pressed */
	private int prevValue;

	/**
	 * Constructor.
	 * 
	 * @param context the associated context for the current tablet application
	 * @param adjType the adjustment type to handle
	 * @param sb the actual seekbar control
	 * @param tv the text control with the modifier values
	 * @param icon the actual icon control to toggle modifiers between zero and the previous value
	 */
	public TabletAdjustments(Context context, Adjustment.Types adjType, TabletAdjustmentSeekBar sb, TextView tv,
			View icon) {
		mContext = context;
		adjustmentType = adjType;
		seekBar = sb;
		textValue = tv;

		int maxValue = seekBar.getMax();
		// The seekbar midpoint is the zero adjustment, so progress maps to a signed value; with
		// max 200, progress 0..200 becomes -100..100.
		zeroValue = maxValue / 2;

		// initialize everything
		seekBar.setParent(this);
		initAdjValue();
		// Must follow initAdjValue so the remembered value is the one read from the selected
		// layer, not the seekbar's initial progress.
		prevValue = getAdjustmentValue();
		refreshTextValue();

		// set the click listener for the icon
		icon.setOnClickListener(this);

		// handle project context change
		ProjectContext.addListner(mContext, this);
	}

	/**
	 * Refresh the value indicator of this adjustment.
	 */
	private void refreshTextValue() {
		int currentValue = getAdjustmentValue();
		textValue.setText(String.valueOf(currentValue));

		// A zero adjustment is dimmed to alpha 40 so an inactive adjustment stands out from one
		// that is set.
		int alpha = (currentValue == 0) ? 40 : 100;
		ViewUtils.setViewAlpha(textValue, alpha);
	}

	/**
	 * Return the effect value scaled and applied to this adjustment.
	 * 
	 * @return the effect value scaled and applied to this adjustment
	 */
	private int getAdjustmentValue() {
		// Inverse of setAdjustmentValue; progress 130 with zeroValue 100 gives 30.
		return seekBar.getProgress() - zeroValue;
	}

	@Override
	public void update(boolean push) {
		ProjectContext projectContext = ProjectContext.get(mContext);
		if (projectContext == null) {
			return;
		}

		Layer selection = projectContext.getSelection();
		// Groups carry no effect of their own here, so neither editing nor reading applies to
		// them.
		if (selection == null || selection instanceof LayerGroup) {
			return;
		}

		int adjustmentValue = getAdjustmentValue();
		LayerEffect effect = selection.getEffect();

		refreshTextValue();
		// No effect and a zero value means nothing to change, so no effect is created for an
		// untouched layer.
		if (effect == null && adjustmentValue == 0) {
			return;
		}

		if (effect == null) {
			ColorMatrix cm = new ColorMatrix();
			effect = new LayerEffect(cm, "LayerEffect");
		}

		// A fresh adjustment replaces any previous one of this type on the effect, then the matrix
		// is rebuilt from all adjustments.
		Adjustment adjustment = Adjustment.createInstance(adjustmentType, new ColorMatrix(), adjustmentValue);
		effect.setAdjustment(adjustment);
		effect.recalculateMatrix();

		// if not attached than attach it to the selected layer
		if (selection.getEffect() == null) {
			selection.setEffect(effect);
		}
		// Only a committing change enables the effect and records history; intermediate drags just
		// preview.
		if (push) {
			effect.setEnabled(true);
			selection.markModified();

			// Clears the highlight set by notifyParent while the value was being changed.
			seekBar.setSelected(false);

			ProjectContext.get(mContext).pushHistory(ProjectHistoryType.fx_changed);
		}
	}

	@Override
	public void notifyParent() {
		seekBar.setSelected(true);
	}

	@Override
	public void onProjectContextChange() {
		// link to the current value for this adjustment for the selected layer
		initAdjValue();
	}

	/**
	 * Initialize the value of this adjustment based upon the value from the
	 * actual layer.
	 */
	private void initAdjValue() {
		ProjectContext projectContext = ProjectContext.get(mContext);
		if (projectContext == null) {
			return;
		}

		Layer selection = projectContext.getSelection();
		if (selection == null || selection instanceof LayerGroup) {
			return;
		}

		LayerEffect effect = selection.getEffect();
		Adjustment adjustment = (effect == null) ? null : effect.getAdjustmentByType(adjustmentType);
		// A layer without this adjustment shows the type's default, keeping the seekbar in step
		// when the selection changes.
		setAdjustmentValue((adjustment == null) ? this.adjustmentType.getDefaultValue() : adjustment.getValue());
	}

	/**
	 * Shift the value by the seekbar zero value, then directly set the
	 * seekbar progress.
	 * 
	 * @param value the raw value to be set
	 */
	private void setAdjustmentValue(int value) {
		seekBar.setProgress(zeroValue + value);
	}

	@Override
	public void onClick(View v) {
		// first set to zero the seekbar, then set the last used value
		if (getAdjustmentValue() != 0) {
			prevValue = getAdjustmentValue();
			setAdjustmentValue(0);
		} else {
			setAdjustmentValue(prevValue);
		}
		// The click always commits, pushing a history entry.
		update(true);
	}
}
