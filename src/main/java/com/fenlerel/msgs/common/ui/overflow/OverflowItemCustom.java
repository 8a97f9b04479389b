/*
 * Wraps a ready-made view as a popup entry and returns that same instance on every rebuild instead
 * of creating a new one.
 */
package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class OverflowItemCustom implements OverflowItem {

	private View view;
	
	public OverflowItemCustom(View view) {
		this.view = view;
	}
	
	public View getView(Context context, ViewGroup viewGroup, OverflowPopup overflowPopup) {
		return view;
	}

}
