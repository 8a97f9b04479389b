/*
 * Builds a horizontal or vertical strip of icon buttons, separators and wrapped custom views.
 * onDraw paints top and bottom border bands. The add methods create a Button subclass, record it
 * in buttons, and place it through addButton. When fillSpace is on, addButton puts a weighted
 * spacer before each button added to a toolbar that already has children, so buttons spread
 * evenly. ActionButton marks itself selected and calls its callback, StateButton toggles its
 * state, and ClickOnlyButton ignores selection. ToolButton is configured separately and pulls its
 * state in refreshState. Long clicks show the title as a tooltip through WindowPopup.
 */
package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.AnalyticsUtils;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class Toolbar extends LinearLayout {

	public static final MsgsLogger logger = MsgsLogger.get(Toolbar.class);
	
	/**
	 * Polled by ToolButton.refreshState: isSelected drives the background and isDisabled dims the
	 * icon.
	 */
	public interface StateChecker {
		boolean isSelected();
		boolean isDisabled();
	}
	
	/**
	 * Runs before the StateChecker in refreshState, so the checker's selection and dimming win
	 * when both are set.
	 */
	public interface ExternalRefresher {
		void refresh(ToolButton b);
	}
	
	/**
	 * Both colours default to 0, which is fully transparent, so no border shows until a setter is
	 * called.
	 */
	private int borderColorTop = 0;

	private int borderColorBottom = 0;
	/**
	 * Only affects buttons added after it is set; existing children get no spacers.
	 */
	private boolean fillSpace = false;

	public void setFillSpace(boolean fillSpace) {
		this.fillSpace = fillSpace;
	}
	
	public Toolbar(Context context, boolean isVertical) {
		this(context, isVertical, false);
	}
	
	public Toolbar(Context context, boolean isVertical, boolean fillSpace) {
		super(context);
		setOrientation(isVertical? LinearLayout.VERTICAL: LinearLayout.HORIZONTAL);
		this.fillSpace = fillSpace;
		// A LinearLayout skips onDraw by default; without this call the borders would never be
		// painted.
		setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ScreenSizesUtil screenSizesUtil = new ScreenSizesUtil(getContext());
		int stringBorderSize = screenSizesUtil.getToolbarBorderSize();
		canvas.drawRect(0,0,getWidth(),stringBorderSize, SerializablePaint.fill(borderColorTop).getPaint());
		canvas.drawRect(0,getHeight()-stringBorderSize,getWidth(),getHeight(), SerializablePaint.fill(borderColorBottom).getPaint());
	}

	public void addSeparator() {
		ScreenSizesUtil screenSizesUtil = new ScreenSizesUtil(getContext());
		// The separator fills the cross axis and takes the separator size along the main axis. It
		// bypasses addButton, so no spacer goes before it, but it still counts as a child for the
		// next button's spacer check.
		LayoutParams layoutParams = getOrientation() == VERTICAL?
				new LayoutParams (LayoutParams.FILL_PARENT, screenSizesUtil.getToolbarSeparatorSize()):
					new LayoutParams (screenSizesUtil.getToolbarSeparatorSize(), LayoutParams.FILL_PARENT);
				addView(new Separator(getContext()), layoutParams);
	}
	
	public ActionButton addClickOnlyButton(int icon, int title, ToolbarBtnCallback clickListener) {
		// Recorded in buttons, as are ActionButton and StateButton; views from addCustomButton are
		// not.
		ActionButton button = new ClickOnlyButton(icon, title, clickListener);
		buttons.add(button);
		addButton(button);
		return button;
	}

	public ActionButton addButton(int icon, int title, ToolbarBtnCallback clickListener) {
		ActionButton button = new ActionButton(icon, title, clickListener);
		buttons.add(button);
		addButton(button);
		return button;
	}

	public StateButton addCheckbox(int icon, int title, StateListener clickListener) {
		StateButton button = new StateButton(icon, title, clickListener);
		buttons.add(button);
		addButton(button);
		return button;
	}

	public View addCustomButton(View view) {
		// Wrapped so the toolbar padding goes on the frame rather than the caller's view; the
		// frame is returned, not the view.
		FrameLayout fl = new FrameLayout(getContext());
		fl.addView(view);
		new ScreenSizesUtil(getContext()).setPaddingsToButton(fl);
		addButton(fl);
		return fl;
	}

	protected void addButton(View button) {
		int orintation = getOrientation();
		
		if (fillSpace && getChildCount()!=0) {
			View spacer = new View(getContext());
			if (orintation == LinearLayout.VERTICAL) {
				// A weight of 1 with zero length on the main axis lets each spacer take an equal
				// share of the leftover space; 12 is its cross size.
				addView(spacer,new LayoutParams(12, 0,1));
			} else {
				addView(spacer,new LayoutParams(0, 12,1));
			}
		}
		
		// Buttons wrap their content and have no weight, so only spacers absorb extra space.
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Protected so subclasses can reach the created buttons; it is initialised before any
	 * constructor body runs.
	 */
	protected List<Button> buttons = new ArrayList<Button>();
	
	/**
	 * Heights follow the weights: 1 and 3 give the top view a quarter of the height.
	 */
	public static View vertical(Context context, View top, View bottom, int topWeight, int bottomWeight) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(VERTICAL);
		linearLayout.addView(top, new LayoutParams(LayoutParams.FILL_PARENT, 0, topWeight));
		linearLayout.addView(bottom, new LayoutParams(LayoutParams.FILL_PARENT,0, bottomWeight));
		return linearLayout;
	}
	
	public static View vertical(Context context, View ... views ) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(VERTICAL);
		for(View view: views) {
			// Each view gets weight 1, so they share the height equally.
			linearLayout.addView(view, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		}
		return linearLayout;
	}

	public interface ToolbarBtnCallback {
		void onSelect();
	}
	
	public interface StateListener {
		void onSelect(boolean select);
	}

	public interface OnToolListener {
		void onClick();
	}
	
	public void setBorderColorBottom(int colorint) {
		this.borderColorBottom = colorint;
	}
	
	public void setBorderColorTop(int colorint) {
		this.borderColorTop = colorint;
	}
	
	/**
	 * Holds the selected and disabled state and shows them through update. The system click is
	 * forwarded to the abstract onClick().
	 */
	public abstract class Button extends FrameLayout implements OnClickListener, OnLongClickListener {
		
		private boolean selected, disabled=false;
		public boolean isDisabled() {
			return disabled;
		}

		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
			update();
		}

		private ImageView imageView;
		private int title;
		
		protected Button(int iconId, int title) {
			super(Toolbar.this.getContext());
			imageView = new ImageView(getContext());
			addView(imageView);
			imageView.setImageResource(iconId);
			this.title = title;
			setOnClickListener(this);
			setOnLongClickListener(this);
			new ScreenSizesUtil(getContext()).setPaddingsToButton(this);
		}

		public void setResource(int id) {
			imageView.setImageResource(id);
		}
		
		public void update() {
			// Selected shows a translucent white (0x33 alpha) background; disabled dims the icon
			// to 120 of 255.
			setBackgroundColor(selected? 0x33ffffff:0x00000000);
			ViewUtils.setImageAlpha(imageView, disabled ? 120: 255);
		}

		/** called when the button is clicked; subclasses check whether it's enabled or disabled */
		public abstract void onClick();

		@Override
		public void onClick(View v) { // called by system
			onClick();
		}
		
		@Override
		public boolean onLongClick(View v) {
			WindowPopup.tooltip(this, getContext().getString(title));
			return true;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}
		
		@Override
		public void setSelected(boolean select) {
			selected = select;
			update();
		}
	}

	/**
	 * setSelected is a no-op here, so the setSelected(true) in ActionButton.onClick has no visible
	 * effect.
	 */
	protected class ClickOnlyButton extends ActionButton {

		private ClickOnlyButton(int iconId, int title, ToolbarBtnCallback clickListener) {
			super(iconId, title, clickListener);
		}
		
		@Override
		public void setSelected(boolean select) {
			// do nothing!
		}
		
	}
	
	public class ActionButton extends Button {
		private ToolbarBtnCallback listener;
		private ActionButton(int iconId, int title, ToolbarBtnCallback listener) {
			super(iconId, title);
			this.listener = listener;
		}
		
		@Override
		public void onClick() {
			// A disabled button ignores the click. Selection is set but never cleared here;
			// clearing it is up to the caller.
			if (isDisabled()) {
				return;
			}
			setSelected(true);
			listener.onSelect();
		}
	}

	public class StateButton extends Button {
		private StateListener listener;
		private StateButton(int iconId, int title, StateListener listener) {
			super(iconId, title);
			this.listener = listener;
		}
		
		@Override
		public void onClick() {
			if (isDisabled()) return;
			// Toggles first, then reports the new state.
			setSelected(!isSelected());
			listener.onSelect(isSelected());
		}
	}
	
	private class Separator extends View {
		public Separator(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);
		}
	}

	public void addVerticalSeparator() {
		// Takes its size from HorizontalToolbarOptions. It draws two halves, translucent black on
		// the left and translucent grey on the right, for an etched line.
		HorizontalToolbarOptions option = new HorizontalToolbarOptions(getContext());
		
		LayoutParams layoutParams = new LayoutParams(option.getSeparatorWidth(), option.getSeparatorHeight());
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		View divider = new View(getContext()) {
			@Override
			protected void onDraw(Canvas canvas) {
				float w = getWidth();
				canvas.drawRect(new RectF(0, 0, w/2, getHeight()), SerializablePaint.fill(Color.argb(51,0,0,0)).getPaint());
				canvas.drawRect(w/2, 0, w, getHeight(), SerializablePaint.fill(Color.argb(51,128,128,128)).getPaint());
			}
		};
		
		// Added directly, so fillSpace inserts no spacer before it.
		addView(divider, layoutParams);
	}
	
	/**
	 * Three views keep three looks separate: the outer background shows selected or opened, the
	 * inner frame's background shows the cross-disabled mark, and the image's background shows the
	 * outline.
	 */
	public class ToolButton extends FrameLayout implements OnClickListener, OnLongClickListener {

		private FrameLayout inner = new FrameLayout(getContext());
		protected ImageView imageView = new ImageView(getContext());
		protected OnToolListener callback;
		private ExternalRefresher refresher;
		protected AnalyticsItem analyticsItem;
		
		public AnalyticsItem getAnalyticsItem() {
			return analyticsItem;
		}

		public void setAnalyticsItem(AnalyticsItem analyticsItem) {
			this.analyticsItem = analyticsItem;
		}

		public void setRefresher(ExternalRefresher refresher) {
			this.refresher = refresher;
		}

		public void setCallback(OnToolListener c) {
			this.callback = c;
		}

		public ToolButton(Context context) {
			super(context);
			addView(inner, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			inner.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setOnClickListener(this);
			setOnLongClickListener(this);
			new ScreenSizesUtil(getContext()).setPaddingsToButton(this);
		}

		public void setBitmap(Bitmap b) {
			imageView.setImageBitmap(b);
		}
		
		public void setResource(int id) {
			imageView.setImageResource(id);
		}

		public void setTitle(int title) {
			// Stored as the image's tag; onLongClick reads it back for the tooltip text.
			imageView.setTag(getContext().getString(title));
		}
		
		public void setHidden(boolean hidden) {
			ViewUtils.setImageAlpha(imageView, hidden ? 120: 255);		
		}

		public void setOpened(boolean b) {
			// Shares the outer background with setSelected, so whichever is called last wins.
			setBackgroundColor(b? Const.COLOR_TOOLBAR: 0x00000000);
		}

		@Override
		public void setSelected(boolean b) {
			setBackgroundColor(b? 0x33ffffff:0x00000000);
		}

		public void setCrossDisabled(boolean b) {
			inner.setBackgroundResource(b? R.drawable.ab_disable: 0);
		}

		public void setOutlined(boolean b) {
			imageView.setBackgroundResource(b ? R.drawable.io_select : 0);
		}
		
		@Override
		public void onClick(View v) {
			// Logs the analytics event before calling the callback; setCallback must have been
			// called before the first click.
			AnalyticsUtils.event(getContext(), analyticsItem);
			callback.onClick();
		}

		@Override
		public boolean onLongClick(View v) {
			WindowPopup.tooltip(this, String.valueOf(imageView.getTag()));
			return true;
		}

		public ImageView getImageView() {
			return imageView;
		}

		protected StateChecker stateChecker;
		public void setStateChecker(StateChecker stateChecker) {
			this.stateChecker = stateChecker;
		}

		/**
		 * Skips each source that is unset; with no StateChecker, selection and dimming are left as
		 * they were.
		 */
		public void refreshState() {
			if (refresher!=null) {
				refresher.refresh(this);
			}
			if (stateChecker!=null) {
				setSelected(stateChecker.isSelected());
				setHidden(stateChecker.isDisabled());
			}
		}
	}

}
