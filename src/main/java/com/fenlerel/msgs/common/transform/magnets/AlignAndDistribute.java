/*
 * Aligns rectangles along one axis: each constant picks an edge or the center of a RectF, reduces
 * a list of such values to one target, and shifts a rectangle onto it. The methods chain: values
 * from collectValue feed bestValue, and its result goes to apply for each rect.
 */
package com.fenlerel.msgs.common.transform.magnets;

import android.graphics.RectF;

import java.util.List;

public enum AlignAndDistribute {
	h_left, h_center, h_right, v_top, v_center, v_bottom;

	public float collectValue(RectF bounds) {
		switch (this) {
		case h_center:
			return bounds.centerX();
		case h_left:
			return bounds.left;
		case h_right:
			return bounds.right;
		case v_bottom:
			return bounds.bottom;
		case v_center:
			return bounds.centerY();
		case v_top:
			return bounds.top;
		default:
			return 0;
		}
	}

	// calculates best result
	public Float bestValue(List<Float> quote) {
		// Left/top keep the minimum, right/bottom the maximum, and centers the mean; e.g. h_center
		// over 10, 20, 30 sums to 60 and divides by 3 to give 20, while h_left gives 10. For the
		// edge modes an empty list returns null.
		Float result = null;
		for (Float next : quote) {
			if (result == null) {
				result = next;
				continue;
			}
			switch (this) {
			case h_center:
			case v_center:
				result += next;
				break;

			case h_left:
			case v_top:
				result = Math.min(result, next);
				break;

			case h_right:
			case v_bottom:
				result = Math.max(result, next);
				break;
			}
		}
		if (this == AlignAndDistribute.v_center || this == AlignAndDistribute.h_center) {
			result = result / quote.size();
		}
		return result;
	}

	// apply for object in RectF
	public void apply(float value, RectF rect) {
		// Moves the rect by the gap between value and the chosen edge or center, keeping its size;
		// e.g. h_left with value 5 on left 2, right 8 shifts by 3, giving left 5, right 11.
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
		default:
		}
	}

	public void shiftVertical(RectF target, float val) {
		target.top += val;
		target.bottom += val;
	}

	public void shiftHorisontal(RectF target, float val) {
		target.left += val;
		target.right += val;
	}
}
