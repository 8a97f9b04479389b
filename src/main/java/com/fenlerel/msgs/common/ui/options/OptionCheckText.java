/*
 * A clickable text row with a leading checkbox icon whose checked state lives in an Adapter: each
 * click flips the adapter's value and redraws the icon from it.
 */
package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class OptionCheckText extends FrameLayout implements View.OnClickListener, Refreshable {

	public interface Adapter {
		boolean isSelected();

		void setSelected(boolean selected);
	}
	
	private TextView titleView;
	private Adapter adapter;

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public OptionCheckText(Context context) {
		this(context, null);
	}
	
	public OptionCheckText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.option_text, this);
		titleView = (TextView) findViewById(R.id.textView);
		// Placeholder icon until setAdapter runs refresh, which picks the icon from the adapter.
		titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_box_white_24dp, 0, 0, 0);
		setOnClickListener(this);
	}

	/**
	 * Must be called before any click or refresh, both of which read the adapter without a null
	 * check.
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		refresh();
	}

	@Override
	public void onClick(View v) {
		// The icon is redrawn from the adapter afterwards, so it shows whatever the adapter now
		// reports rather than a local flag.
		adapter.setSelected(!adapter.isSelected());
		refresh();
	}

	@Override
	public void refresh() {
		titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(adapter.isSelected() ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_outline_blank_white_24dp, 0, 0, 0);
	}
	
}
