/*
 * A LinearLayout strip with the lighter color resource as background and vertically centred
 * children; onToolbarActivated is an empty hook that subclasses can override.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fenlerel.msgs.common.R;

public class OptionWidgetToolbar extends LinearLayout {
	
	public OptionWidgetToolbar(Context context) {
		this(context, null);
	}
	public OptionWidgetToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.lighter));
		setGravity(Gravity.CENTER_VERTICAL);
	}
	public void onToolbarActivated() {
		
	}
}
