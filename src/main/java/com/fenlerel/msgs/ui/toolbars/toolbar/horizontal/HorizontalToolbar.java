package com.fenlerel.msgs.ui.toolbars.toolbar.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the main horizontal toolbar class. It keeps a linear list of
 * {@link HorizontalToolbarButton} elements, and provides common interface to
 * add N buttons.
 */
public class HorizontalToolbar extends LinearLayout {
	/**
	 * Plain toolbar buttons added through addButton are kept in buttons so that refresh can reach
	 * them. Custom views, text, separators and popups are not kept there.
	 */
	public static final int SPACER_TAG = 1;
	protected ArrayList<HorizontalToolbarButton> buttons = new ArrayList<HorizontalToolbarButton>();

	private HorizontalToolbarOptions options;

	public HorizontalToolbar(Context context, HorizontalToolbarOptions toolbarOptions) {
		super(context);
		setWillNotDraw(false);
		this.options = toolbarOptions;
		this.options = toolbarOptions;
		setBackgroundColor(toolbarOptions.getToolbarBackground());
		setPadding(toolbarOptions.getHorizontalPadding(), 0, toolbarOptions.getHorizontalPadding(), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Options drawing runs after the default drawing, so it paints on top of the background
		// color.
		super.onDraw(canvas);
		options.drawToolbarView(canvas, getWidth(), getHeight());
	}

	/**
	 * Adds standard toolbar button with the descriptor specified
	 *
	 * @param descriptor
	 */
	public HorizontalToolbarButton addButton(HorizontalToolbarBtnDescriptor descriptor) {
		HorizontalToolbarButton btn = new HorizontalToolbarButton(getContext(), getOptions(), descriptor);
		addButton(btn);
		buttons.add(btn);
		return btn;
	}

	/**
	 * Add a button or other element to the toolbar, preceded by a spacer
	 * if the toolbar already has children.
	 *
	 * @param btn
	 */
	private void addButton(View btn) {
		// Each element after the first gets a weighted spacer before it, so the spare width is
		// split evenly between the elements.
		int idx = getChildCount();
		if (idx > 0) {
			addSpacer();
		}
		addView(btn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void addCustomButton(View view) {
		addButton(view);
	}

	/**
	 * Add a spacer element between the buttons.
	 */
	protected void addSpacer() {
		// All spacers share weight 1, so they take equal parts of the free width.
		addView(new Spacer(getContext()), new LinearLayout.LayoutParams(0, 10, 1));
	}

	public void removeSpacers() {
		// Spacers are collected first and removed afterwards, because removing them inside the
		// index loop would skip children.
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Spacer) {
				list.add(child);
			}
		}
		for (View view : list) {
			removeView(view);
		}
	}

	/**
	 * Unlike addButton, this adds no spacer before the separator.
	 */
	public void addSeparator() {
		View v = new View(getContext());
		v.setBackgroundColor(options.getSeparatorColor());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(options.getSeparatorWidth(), options.getSeparatorHeight());
		p.gravity = Gravity.CENTER;
		addView(v, p);
	}

	
	public void addText(int res) {
		addText(getContext().getString(res));
	}

	public void addText(String string) {
		TextView textView = new TextView(getContext());
		textView.setPadding(options.getBtnXPadding(), 0, options.getBtnXPadding(), 0);
		textView.setText(string);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void refresh() {
		for (HorizontalToolbarButton button : buttons) {
			button.refresh();
		}
	}

	/**
	 * Returns this toolbar display and behavior options.
	 *
	 * @return options
	 */
	public HorizontalToolbarOptions getOptions() {
		return options;
	}

	/**
	 * Set the toolbar display and behavior options.
	 *
	 * @param options
	 */
	public void setOptions(HorizontalToolbarOptions options) {
		// Buttons that were already created keep the options they were given; only later additions
		// and drawing use the new options.
		this.options = options;
	}

	/**
	 * Adds a popup, that is shown when the control is clicked upon, to
	 * the toolbar.
	 *
	 * @param button    control
	 * @param view      to display
	 * @param weight    for proportions, if ==0 the control wraps its content
	 * @param fillwidth whether to match the popup width to the control
	 */
	public View addPopup(View button, View view, int weight, boolean fillwidth) {
		View buttonWrapper = buildPopup(button, view, fillwidth);
		// With a weight, the width is 0, so the weight alone decides the width.
		addView(buttonWrapper, new LinearLayout.LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.MATCH_PARENT, weight));
		return buttonWrapper;
	}

	/**
	 * Returns the clickable wrapper around the button. It opens the popup above itself and shows a
	 * dark background while the popup is open.
	 */
	public View buildPopup(View button, View view, boolean fillwidth) {

		// Prepare the base for popup, represented by a frame wrapper
		FrameLayout wrapper = new FrameLayout(getContext());
		
		// Construct a focusable popup window around the wrapper
		final PopupWindow popupWindow = new PopupWindow(wrapper, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationPopupWindowTop);
		// update applies the settings above to the popup window.
		popupWindow.update();

		// Initialize content by the background and margins
		wrapper.setBackgroundResource(R.drawable.background_toolbar_popup);
		int padding = GeometryUtils.dpToPx(8.0F);
		wrapper.setPadding(padding, padding, padding, padding);
		wrapper.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// if the view touched / outside touched, dismiss the popup.
		wrapper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content, not only outside it, dismisses the popup.
				popupWindow.dismiss();
				return true;
			}
		});

		// wrap the button so we can change its background without issues
		final FrameLayout buttonWrapper = new FrameLayout(getContext());
		buttonWrapper.setBackgroundResource(R.drawable.text_popup);
		getOptions().setPadding(buttonWrapper);
		buttonWrapper.addView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		buttonWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fillwidth) {
					popupWindow.setWidth(buttonWrapper.getWidth());
				}
				// The content must be measured first, because its height is needed to place the
				// popup.
				wrapper.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				// The y offset lifts the popup above the button. For example, with content 200 and
				// a 48 button, the offset is -248, so the popup's bottom meets the button's top.
				popupWindow.showAsDropDown(buttonWrapper, 0, -wrapper.getMeasuredHeight() - buttonWrapper.getHeight());
				buttonWrapper.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				buttonWrapper.setBackgroundResource(R.drawable.text_popup);
				// Changing the background resource can reset the padding, so the toolbar padding
				// is applied again.
				getOptions().setPadding(buttonWrapper);
			}
		});

		return buttonWrapper;
	}

	/**
	 * Empty view for implementing spacing between the elements.
	 */
	public static class Spacer extends View {
		public Spacer(Context context) {
			super(context);
		}
	}

	/**
	 * Draws its left half in the first color and its right half in the second.
	 */
	public static class Splitter extends View {
		private int colorFirst;
		private int colorSecond;

		public Splitter(Context context, int colorFirst, int colorSecond) {
			super(context);
			this.colorFirst = colorFirst;
			this.colorSecond = colorSecond;
		}

		public Splitter(Context context) {
			super(context);
			HorizontalToolbarOptions options = new HorizontalToolbarOptions(getContext());
			this.colorFirst = options.getSeparatorColorFirst();
			this.colorSecond = options.getSeparatorColorSecond();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float width = getWidth();
			// An odd pixel width is split at a fractional x, for example 5 splits at 2.5.
			canvas.drawRect(new RectF(0, 0, width / 2, getHeight()), SerializablePaint.fill(colorFirst).getPaint());
			canvas.drawRect(width / 2, 0, width, getHeight(), SerializablePaint.fill(colorSecond).getPaint());
		}
	}

}
