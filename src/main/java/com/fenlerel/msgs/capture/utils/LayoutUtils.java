/*
 * Shorthand builders for RelativeLayout parameters, with margins given in dp.
 */
package com.fenlerel.msgs.capture.utils;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

public class LayoutUtils {

	public static final int	MATCH_PARENT	= ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int	WRAP_CONTENT	= ViewGroup.LayoutParams.WRAP_CONTENT;

	public static RelativeLayout.LayoutParams margins(RelativeLayout.LayoutParams p, int left, int top, int right, int bottom) {
		// Converts each dp margin to pixels and mutates the passed params, returning the same
		// object for chaining.
		p.setMargins(GeometryUtils.dpToPx(left), GeometryUtils.dpToPx(top), GeometryUtils.dpToPx(right),
		        GeometryUtils.dpToPx(bottom));
		return p;
	}

	public static RelativeLayout.LayoutParams relativeParams(int width, int height, int...rules) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
		// Each rule is added as a verb with no anchor view, such as CENTER_IN_PARENT; an empty
		// varargs call adds none.
		if (null != rules) {
			for (int rule : rules) {
				p.addRule(rule);
			}
		}
		return p;
	}

}
