/*
 * A vertical stack of HorizontalToolbar rows that share one background and decoration from its
 * options. Rows are created as buttons are added. Each row has transparent borders and background,
 * so this container's background and decoration show through.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class HorisontalToolbarMultiline extends LinearLayout {

	public static final MsgsLogger logger = MsgsLogger.get(HorisontalToolbarMultiline.class);
	private List<HorizontalToolbar> toolbars = new ArrayList<HorizontalToolbar>();
	private HorizontalToolbarOptions options;

	public HorisontalToolbarMultiline(Context context, HorizontalToolbarOptions options) {
		super(context);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		this.options = options;
		setBackgroundColor(options.getToolbarBackground());

	}

	public HorizontalToolbarOptions getOptions() {
		return options;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the options' decoration over the whole stack.
		getOptions().drawToolbarView(canvas, getWidth(), getHeight());
	}

	/**
	 * tbidx is a zero-based row number. Missing rows up to it are created, so tbidx 2 on an empty
	 * stack creates three rows. A negative index reaches toolbars.get and throws.
	 */
	public void addButton(int tbidx, HorizontalToolbarBtnDescriptor descriptor) {
		while (toolbars.size() <= tbidx) {
			HorizontalToolbarOptions o = new HorizontalToolbarOptions(getContext());
			o.setBorderColorTop(Color.TRANSPARENT);
			o.setBorderColorBottom(Color.TRANSPARENT);
			o.setToolbarBackground(Color.TRANSPARENT);
			HorizontalToolbar bar = new HorizontalToolbar(getContext(), o);
			toolbars.add(bar);
			addView(bar, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		HorizontalToolbar bar = toolbars.get(tbidx);
		bar.addButton(descriptor);
	}

	/**
	 * Delegates to each row, which refreshes its buttons.
	 */
	public void refresh() {
		for (HorizontalToolbar toolbar : toolbars) {
			toolbar.refresh();
		}	
	}

}
