/*
 * Draws a thin horizontal rule in one color between popup entries, building a new view each time
 * it is asked.
 */
package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

public class OverflowItemSeperator implements OverflowItem {

	int color;
	
	public OverflowItemSeperator(int color) {
		this.color = color;
	}
	
	public View getView(Context context, ViewGroup viewGroup, OverflowPopup overflowPopup) {
		View ret = new View(context) {
			
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Keeps the width the parent offers but forces the height to half a dp converted
				// to pixels, whatever the height spec asked for.
				setMeasuredDimension(getMeasuredWidth(), GeometryUtils.dpToPx(0.5f));
			}
			
		};
		ret.setBackgroundColor(color);
		return ret;
	}

}
