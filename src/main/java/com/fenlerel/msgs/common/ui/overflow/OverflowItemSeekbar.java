/*
 * A popup row with a string-resource title above a seek bar. Subclasses supply the starting
 * progress and the change listener, both fetched each time the view is built.
 */
package com.fenlerel.msgs.common.ui.overflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public abstract class OverflowItemSeekbar implements OverflowItem {
	
	/**
	 * A string resource id, applied through setText(int).
	 */
	private int title;
	private boolean enabled;

	public OverflowItemSeekbar(int title, boolean enabled) {
		this.title = title;
		this.enabled = enabled;
	}

	protected abstract int getInitialProgress();
	protected abstract SeekBar.OnSeekBarChangeListener getListener();

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public View getView(Context context, ViewGroup viewGroup, OverflowPopup popup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The popup passes a null parent, so the inflated layout root is returned, and this cast
		// expects that root to be a LinearLayout.
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.overflow_item_seekbar, viewGroup);
		TextView text = (TextView)view.findViewById(R.id.text);
		text.setText(title);
		SeekBar seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
		seekBar.setEnabled(enabled);
		// Progress is set before the listener is attached, so the initial value does not reach the
		// listener as a change.
		seekBar.setProgress(getInitialProgress());
		seekBar.setOnSeekBarChangeListener(getListener());
		return view;
	}
	
}
