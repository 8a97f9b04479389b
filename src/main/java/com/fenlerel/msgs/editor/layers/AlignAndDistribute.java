/*
 * Aligns rectangles on one edge or center. collectValue reads the matching coordinate of each box,
 * bestValue reduces those coordinates to a single target, and apply moves a rect so its coordinate
 * equals the target. The rect's size stays the same.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.RectF;

import java.util.List;

public enum AlignAndDistribute {
	h_left, h_center, h_right, v_top, v_center, v_bottom;

	public float collectValue(RectF box) {
		float result = 0;
		switch (this) {
		case h_left:
			result = box.left;
			break;
		case h_center:
			result = box.centerX();
			break;
		case h_right:
			result = box.right;
			break;
		case v_top:
			result = box.top;
			break;
		case v_center:
			result = box.centerY();
			break;
		case v_bottom:
			result = box.bottom;
			break;
		}
		return result;
	}

	/**
	 * Left and top take the minimum, right and bottom the maximum, and centers the mean. For
	 * example, centers 10, 20 and 30 add up to 60, and dividing by 3 gives 20. An empty list gives
	 * null for edge modes, and center modes need at least one value.
	 */
	public Float bestValue(List<Float> values) {
		Float result = null;

		for (Float value : values) {

			if (result == null)
				result = value;
			else {
				switch (this) {
				case h_left:
				case v_top:
					result = Math.min(result, value);
					break;

				case v_center:
				case h_center:
					result += value;
					break;

				case h_right:
				case v_bottom:
					result = Math.max(result, value);
					break;
				}
			}

		}

		if (this == v_center || this == h_center)
			result /= values.size();
		return result;

	}

	public void shiftVertical(RectF rect, float delta) {
		rect.top += delta;
		rect.bottom += delta;
	}

	public void shiftHorisontal(RectF rect, float delta) {
		rect.left += delta;
		rect.right += delta;
	}

	/**
	 * The delta is the target minus the current coordinate. For example, target left 5 on a rect
	 * with left 12 gives a shift of -7, applied to both sides, so the width is kept.
	 */
	public void apply(float value, RectF rect) {
		switch (this) {
		case h_left:
			shiftHorisontal(rect, value - rect.left);
			break;
		case h_center:
			shiftHorisontal(rect, value - rect.centerX());
			break;
		case h_right:
			shiftHorisontal(rect, value - rect.right);
			break;
		case v_top:
			shiftVertical(rect, value - rect.top);
			break;
		case v_center:
			shiftVertical(rect, value - rect.centerY());
			break;
		case v_bottom:
			shiftVertical(rect, value - rect.bottom);
			break;
		}
	}

}
