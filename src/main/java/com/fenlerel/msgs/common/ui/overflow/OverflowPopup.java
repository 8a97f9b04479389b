/*
 * A focusable popup window that can be touched outside its bounds and keeps an ordered list of
 * overflow items, turning them into views inside a vertical container. Every show method records
 * the anchor and rebuilds the item views before showing. Adding or clearing items while the popup
 * is showing rebuilds them at once. A rebuild measures the content without limits, widens it to
 * minimumWidth if needed, and sizes the window from that measurement and the anchor.
 */
package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OverflowPopup extends PopupWindow {

	protected LinearLayout itemsContainer;
	protected Context context;
	protected ViewGroup popupContent;
	protected View anchor;
	protected int minimumWidth = 0;

	/**
	 * Null entries are accepted here and skipped when views are built.
	 */
	private List<OverflowItem> items = new ArrayList<OverflowItem>();
	
	public OverflowPopup(Context context) {
		super(context, null);
		this.context = context;
		this.anchor = null;
		setOutsideTouchable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// A transparent background drawable, which lets the window react to touches outside it.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);		
		popupContent = (ViewGroup)inflater.inflate(R.layout.overflow_popup, null);
		itemsContainer = (LinearLayout)popupContent.findViewById(R.id.items_layout);
		popupContent.setVerticalFadingEdgeEnabled(false);
		popupContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.overflow_popup_drawable));
		setContentView(popupContent);
	}

	public void setBackgroundColor(int background) {
		itemsContainer.setBackgroundColor(background);		
	}
	
	public boolean addItem(OverflowItem item) {
		boolean ret = items.add(item);
		if (isShowing()) {
			updateItemsLayout();
			popupContent.invalidate();
		}
		return ret;
	}
	
	public boolean addAll(Collection<? extends OverflowItem> items) {
		boolean ret = this.items.addAll(items);
		if (isShowing()) {
			updateItemsLayout();
			popupContent.invalidate();
		}
		return ret;
	}

	public void clear() {
		items.clear();
		if (isShowing()) {
			updateItemsLayout();
			popupContent.invalidate();
		}
	}
	
	public void setMinimumWidth(int minimumWidth) {
		this.minimumWidth = minimumWidth;
	}
	
	protected void updateItemsLayout() {
		// Each rebuild discards the old views and calls getView again on every item, so each item
		// must be able to hand out a view more than once.
		itemsContainer.removeAllViews();
		Rect paddingRect = new Rect();
		popupContent.getBackground().getPadding(paddingRect);
		for (OverflowItem item : items) {
			if (item != null) {
				itemsContainer.addView(
					item.getView(context, null, OverflowPopup.this), 
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT
					)
				);
			}
		}
		popupContent.computeScroll();
		popupContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = popupContent.getMeasuredWidth();
		if (width < minimumWidth) {
			// Measures again at exactly the minimum width so the height reflects content laid out
			// at that width. For example, content that measures 120px wide with minimumWidth 200
			// gives a 200px window.
			popupContent.measure(MeasureSpec.makeMeasureSpec(minimumWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			setWidth(minimumWidth);
		} else {
			setWidth(width);
		}
		// Each show method sets anchor before rebuilding, so this branch applies once the popup
		// has been shown from a non-null view.
		if (anchor != null) {
			// Cap the height at the space available for the anchor.
			setHeight(Math.min(getMaxAvailableHeight(anchor), popupContent.getMeasuredHeight()));
		} else {
			// Without an anchor, the height is half of the reported display size: half its height
			// when the display is rotated 90 or 270 degrees, and half its width otherwise.
			Size screenSize = GeometryUtils.getDisplaySize(context);
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			switch (display.getRotation()) {
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					setHeight(screenSize.getHeight() / 2);
					break;
				default:
					setHeight(screenSize.getWidth() / 2);
					break;
			}
		}
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The parent also serves as the anchor that caps the height.
		this.anchor = parent;
		updateItemsLayout();
		super.showAtLocation(parent, gravity, x, y);
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		this.anchor = anchor;
		updateItemsLayout();
		super.showAsDropDown(anchor);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		this.anchor = anchor;
		updateItemsLayout();
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		this.anchor = anchor;
		updateItemsLayout();
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
}
