/*
 * An image button showing the capture-mode icon. It darkens while pressed and calls the listener
 * when clicked.
 */
package com.fenlerel.msgs.capture.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenlerel.msgs.camera.R;

public class SonyButton extends ImageView implements View.OnTouchListener {
	private static final int PRESSED_COLOR_FILTER = 0x66000000;

	public interface OnSonyBtnListener {
		public void onSonyButton();
	}

	public SonyButton(Context context) {
		super(context);

		setImageResource(R.drawable.cam_cap_mode_icn);

		setOnTouchListener(this);
	}

	public void setOnSonyBtnListener(final OnSonyBtnListener onSonyBtnListener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSonyBtnListener.onSonyButton();
			}
		});

		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Forwards the event to the view's own touch handling so clicks are still detected,
		// although returning true consumes the event.
		onTouchEvent(motionEvent);
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// The tint is removed on up or cancel, so it lasts only while the finger is down.
			setColorFilter(PRESSED_COLOR_FILTER);
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			clearColorFilter();
		}
		return true;
	}
}
