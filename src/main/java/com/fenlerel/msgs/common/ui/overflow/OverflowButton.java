/*
 * An image button that owns one overflow popup and drops it down below itself when clicked. Calls
 * that add items, clear them, or set the width or color are passed straight to that popup. The
 * popup builds its item views only when it is shown, or when its list changes while it is showing.
 * Subclasses can block showing by overriding onPopupToBeShown and can react to dismissal through
 * onPopupDismissed, which the popup's dismiss listener triggers.
 */
package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.util.Collection;

public class OverflowButton extends ImageView implements View.OnClickListener, PopupWindow.OnDismissListener {

	/**
	 * Created once per button in the constructor and reused on every click, so items added earlier
	 * stay in place until clear is called.
	 */
	private OverflowPopup popup;
	
	public OverflowButton(Context context) {
		this(context, null);
	}
	
	public OverflowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		popup = new OverflowPopup(context);
		popup.setOnDismissListener(this);
		
		setClickable(true);
		setOnClickListener(this);
	}
	
	/**
	 * Sets the popup's minimum width rather than the button's own, since the super method is not
	 * called.
	 */
	@Override
	public void setMinimumWidth(int minimumWidth) {
		popup.setMinimumWidth(minimumWidth);
	}
	
	/**
	 * Colors the popup's item container rather than the button.
	 */
	public void setBackgroundColor(int background) {
		popup.setBackgroundColor(background);		
	}
	
	public void setBackgroundColorResource(int background) {
		popup.setBackgroundColor(getContext().getResources().getColor(background));		
	}
	
	public void addButton(String title, boolean enabled, final OverflowItemExecutor executor) {
		add(OverflowItemButton.create(title, enabled, executor));
	}
	
	public interface SeekbarProgressListener {
		void onProgressChanged(int progress);
	}
	
	/**
	 * Progress reaches the listener only when the user lifts their finger, so a drag gives one
	 * callback carrying the final value.
	 */
	protected void addSeekbar(int title, boolean enabled, int initialProgress, final SeekbarProgressListener listener) {
		add(new OverflowItemSeekbar(title, enabled) {
			@Override
			protected int getInitialProgress() {
				return initialProgress;
			}

			@Override
			protected SeekBar.OnSeekBarChangeListener getListener() {
				return new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						listener.onProgressChanged(seekBar.getProgress());
					}

					public void onStartTrackingTouch(SeekBar seekBar) {}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				};
			}
		});
	}
	
	public void clear() {
		popup.clear();
	}
	
	public boolean addAll(Collection<? extends OverflowItem> items) {
		return popup.addAll(items);
	}
	
	public boolean add(OverflowItem item) {
		return popup.addItem(item);
	}
	
	public void dismissPopup() {
		popup.dismiss();
	}
	
	public void onClick(View view) {
		if (onPopupToBeShown()) {
			popup.showAsDropDown(this);
		}
	}
	
	protected boolean onPopupToBeShown() {
		return true;
	}

	protected void onPopupDismissed() {}
	
	public void onDismiss() {
		onPopupDismissed();
	}
	
	public static OverflowButton find(View view, int resource) {
		return (OverflowButton)view.findViewById(resource);
	}
	
}
