/*
 * Chooses at construction between two option selectors by device class: tablets get an inline row
 * of radio-style buttons, other devices a drop-down carousel, each button_size high. Adapter,
 * refresh and listener calls are forwarded to whichever one exists.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.utils.ViewUtils;

public class OptionCarousel extends FrameLayout {

	private OptionSelectFromCarousel carousel;
	private OptionRadioButtons buttons;

	public OptionCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		boolean tablet = ViewUtils.isTablet(getContext());
		int dimension = (int) getResources().getDimension(R.dimen.button_size);
		// Exactly one of carousel and buttons is non-null from here on, and the other methods
		// branch on carousel being null.
		if (tablet) {
			buttons = new OptionRadioButtons(context, null);
			addView(buttons, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dimension));
		} else {
			carousel = new OptionSelectFromCarousel(context, null); 
			addView(carousel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dimension));
		}
	}
	
	/**
	 * On tablets there is no drop-down, so the listener is dropped.
	 */
	public void setOpenStateListener(OptionDropView.OpenStateListener openStateListener) {
		if (carousel != null)
			carousel.setOpenStateListener(openStateListener);
	}


	public void setAdapter(OptionSelectItemAdapter adapter) {
		if (carousel != null)
			carousel.setAdapter(adapter);
		else
			buttons.setAdapter(adapter);
	}

	public void refresh() {
		if (carousel != null)
			carousel.refresh();
		else
			buttons.refresh();
	}
	
	public static OptionCarousel find(View parent, int id) {
		return (OptionCarousel) parent.findViewById(id);
	}

}
