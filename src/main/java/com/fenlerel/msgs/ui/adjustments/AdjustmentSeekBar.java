/*
 * Relays the seek bar's drag callbacks to its owning AdjustmentsRow: a touch start selects the bar
 * and the row, dragging applies the value without history, and release applies it with history.
 */
package com.fenlerel.msgs.ui.adjustments;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlerel.msgs.ui.components.VerySpecialSeekBar;

public class AdjustmentSeekBar extends VerySpecialSeekBar {

	AdjustmentsRow parent;

	public AdjustmentSeekBar(Context context, AdjustmentsRow row) {
		super(context);
		parent = row;
	}

	public void setParent(AdjustmentsRow row) {
		parent = row;
	}

	/**
	 * Leaves parent null, so setParent must run before any touch callback, since each one
	 * dereferences it.
	 */
	public AdjustmentSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onStart(int value) {
		super.setSelected(true);
		
		parent.notifyParent();
	}

	@Override
	public void onProgress(int value) {
		parent.update(false);
	}

	@Override
	public void onStop(int value) {
		parent.update(true);
	}

	@Override
	public void setZero(int value) {
		super.setZero(value);
	}

}
