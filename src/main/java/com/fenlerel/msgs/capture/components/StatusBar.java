/*
 * A translucent bar that shows one status message at a time and stays hidden when idle. setMessage
 * shows a message at once if it may replace the current one, is sticky (duration -1), or the bar
 * is hidden; otherwise it queues the message. When a timed message expires, showNextMessage shows
 * the next queued message for its own duration, and hides the bar once the queue is empty.
 */
package com.fenlerel.msgs.capture.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.utils.SwitchCameraDialogManager;

import java.util.ArrayDeque;

/**
 * Sticky status message
 * 
 */
public class StatusBar extends RelativeLayout implements SwitchCameraDialogManager.Messenger {
	protected class Message {
		protected Message(String message, int duration) {
			this.duration = duration;
			this.message = message;
		}

		protected int duration;
		protected String message;
	}

	protected TextView statusText;
	protected Runnable showNextMessage = new Runnable() {

		@Override
		public void run() {
			if (messageQueue.isEmpty()) {
				setVisibility(INVISIBLE);
			} else {
				// Takes from the head of the queue, so queued messages show in order of arrival.
				statusText.setText(messageQueue.getFirst().message);
				// Reschedules itself with the head's duration before removing the head.
				postDelayed(this, messageQueue.getFirst().duration);
				messageQueue.removeFirst();
			}
		}
	};

	protected ArrayDeque<Message> messageQueue = new ArrayDeque<Message>();

	public StatusBar(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.status_bar, this);
		statusText = (TextView) findViewById(R.id.status_text);
		setBackgroundColor(Color.argb(120, 0, 0, 0));

		setVisibility(INVISIBLE);
	}

	@Override
	public void setMessage(String message, int duration, boolean canBeReplaced) {
		// For example, a timed, non-replaceable message that arrives while another is visible goes
		// to the queue instead.
		if (canBeReplaced || duration == -1 || getVisibility() != VISIBLE) {
			// Showing a message at once discards every queued message and cancels the pending
			// advance.
			messageQueue.clear();
			removeCallbacks(showNextMessage);
			statusText.setText(message);

			setVisibility(VISIBLE);

			// A duration of -1 starts no timer, so the message stays until a later call replaces
			// it.
			if (duration != -1) {
				postDelayed(showNextMessage, duration);
			}

		} else {
			messageQueue.add(new Message(message, duration));
		}
	}

	public String getMessage() {
		return statusText.getText().toString();
	}
}
