/*
 * Turns press-and-hold on a button into repeated seek bar steps of a fixed delta. A press steps
 * once immediately, and after 400 ms a repeating task steps every 10 ms. Release or cancel removes
 * both queued tasks, ends tracking and notifies the listener with false.
 */
package com.fenlerel.msgs.tablet.components;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.tablet.view.TabletAdjustmentSeekBar;
import com.fenlerel.msgs.ui.components.VerySpecialSeekBar;

public class SeekBarTouchListener implements View.OnTouchListener {
	private final int delta;
	private final VerySpecialSeekBar seekbar;
	private final TabletAdjustmentSeekBar.AdjustmentSeekBarListener listener;
	private final Handler mHandler;

	public SeekBarTouchListener(Handler handler, int _delta, VerySpecialSeekBar seekbar, TabletAdjustmentSeekBar.AdjustmentSeekBarListener listener) {
		delta = _delta;
		this.seekbar = seekbar;
		this.listener = listener;
		this.mHandler = handler;
	}

	/**
	 * Only posts mAction, so removing this task on an early release stops the repeat before it
	 * begins.
	 */
	private final Runnable startLongPress = new Runnable() {
		@Override
		public void run() {
			mHandler.post(mAction);
		}
	};
	private final Runnable mAction = new Runnable() {
		@Override
		public void run() {
			seekbar.incrementProgressBy(delta);

			if (listener != null) {
				listener.update(true);
			}

			// Reschedules itself, so the loop runs until removeCallbacks(mAction) on release.
			mHandler.postDelayed(this, 10);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			seekbar.onStartTrackingTouch(seekbar);
			seekbar.incrementProgressBy(delta);
			// after holding the button, keep repeating the increment
			mHandler.postDelayed(startLongPress, 400);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			seekbar.onStopTrackingTouch(seekbar);
			mHandler.removeCallbacks(startLongPress);
			mHandler.removeCallbacks(mAction);
			if (listener != null) {
				listener.update(false);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
