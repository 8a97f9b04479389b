/*
 * Scrolls one toolbar view sideways without fading edges or a scrollbar. fillViewport stretches a
 * child narrower than the viewport to the viewport's width.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.horizontal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * Scrollable Horizontal View wrapper
 *
 */
public class HorizontalScrollableWrapper extends HorizontalScrollView {

	public HorizontalScrollableWrapper(Context context, View toolbar) {
		super(context);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		addView(toolbar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
