package com.fenlerel.msgs.common.ui.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Toolbar icon that works as a check box: each click flips its selected state, which the icon's
 * state list shows, and tells the listener the new state.
 */
public class OptionCheckbox extends ImageView implements View.OnClickListener {

	public interface Listener {
		void onStateChanged(boolean isSelected);
	}

	private Listener listener;

	public OptionCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The state is flipped before the listener runs, so the listener receives the new state.
		// Calling setSelected directly never notifies it.
		setSelected(!isSelected());
		if (listener != null) {
			listener.onStateChanged(isSelected());
		}
	}

	public static OptionCheckbox find(View parent, int id) {
		// This returns null when no view has the id, and the cast throws if the view has another
		// type.
		return (OptionCheckbox) parent.findViewById(id);
	}
}
