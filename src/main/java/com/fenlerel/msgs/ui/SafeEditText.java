/*
 * EditText that passes every touch through a gesture detector with long press turned off. When
 * isBuggedModel holds, meaning a Samsung brand on Honeycomb or later, double taps are consumed and
 * long-click is disabled. On other devices double taps pass through and long-click stays enabled.
 */
package com.fenlerel.msgs.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenlerel.msgs.utils.MsgsLogger;

public class SafeEditText extends EditText {
	public static final MsgsLogger logger = MsgsLogger.get(SafeEditText.class);

	private class GestureListener extends GestureDetectorCompat implements GestureDetector.OnDoubleTapListener {
		public GestureListener(Context context, GestureDetector.OnGestureListener listener) {
			super(context, listener);
			// Long presses are not detected here; long-click behaviour is controlled by
			// setLongClickable in the constructors.
			setIsLongpressEnabled(false);
			setOnDoubleTapListener(this);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return isBuggedModel();
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return isBuggedModel();
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Single taps are never consumed, so they always reach the EditText.
			return false;
		}
	}

	public SafeEditText(Context context) {
		super(context);
		final GestureDetectorCompat gestureDetector = new GestureListener(context, new GestureDetector.SimpleOnGestureListener());
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector reports the event handled, the listener returns true and the
				// EditText's own touch handling is skipped for that event.
				return gestureDetector.onTouchEvent(event);
			}
		});
		setLongClickable(!isBuggedModel());
	}

	public SafeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		final GestureDetectorCompat gestureDetector = new GestureListener(context, new GestureDetector.SimpleOnGestureListener());
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		setLongClickable(!isBuggedModel());
	}

	private static boolean isBuggedModel() {
		// The brand is compared case-insensitively.
		return Build.BRAND.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
