package com.fenlerel.msgs.common.clicks;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that tells single taps, long taps, double taps and double-tap-and-drag apart on
 * one view, using the platform's timeouts and slops, and reports them to a MultiGestureListener.
 * A press that moves beyond the touch slop is no tap at all, unless it is the second press of a
 * double tap.
 */
public class MultiGestureDetector implements View.OnTouchListener {

    private final MultiGestureListener listener;
    private final Handler handler = new Handler();
    private final int touchSlop;
    private final int doubleTapSlop;
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private float downX;
    private float downY;
    private long downTime;
    private boolean moved;
    private boolean longTapReported;
    /** a first tap waits for the double-tap timeout before it is reported as a single tap */
    private boolean singleTapPending;
    /** the current press is the second one of a double tap */
    private boolean secondPress;
    private boolean dragReported;

    private final Runnable singleTap = new Runnable() {
        @Override
        public void run() {
            singleTapPending = false;
            listener.onSingleTap();
        }
    };

    private final Runnable longTap = new Runnable() {
        @Override
        public void run() {
            longTapReported = true;
            listener.onLongTap();
        }
    };

    public MultiGestureDetector(Context context, MultiGestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && distance(event) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longTap);
                    if (secondPress && !dragReported) {
                        dragReported = true;
                        listener.onDoubleTapAndDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longTap);
                onUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longTap);
                handler.removeCallbacks(singleTap);
                singleTapPending = false;
                secondPress = false;
                break;
        }
        return true;
    }

    private void onDown(MotionEvent event) {
        if (singleTapPending && Math.hypot(event.getX() - downX, event.getY() - downY) <= doubleTapSlop) {
            // The second press of a double tap: the first tap is not reported on its own.
            handler.removeCallbacks(singleTap);
            singleTapPending = false;
            secondPress = true;
        } else {
            if (singleTapPending) {
                // A press elsewhere: the waiting tap was a single tap after all.
                handler.removeCallbacks(singleTap);
                singleTap.run();
            }
            secondPress = false;
        }
        downX = event.getX();
        downY = event.getY();
        downTime = event.getEventTime();
        moved = false;
        longTapReported = false;
        dragReported = false;
        if (!secondPress && listener.isDetectingLongTap()) {
            handler.postDelayed(longTap, longPressTimeout);
        }
    }

    private void onUp(MotionEvent event) {
        if (longTapReported) {
            return;
        }
        if (secondPress) {
            secondPress = false;
            if (!dragReported) {
                listener.onDoubleTap();
            }
        } else if (!moved) {
            if (event.getEventTime() - downTime >= longPressTimeout) {
                listener.onLongTap();
            } else if (listener.isDetectingDoubleTap()) {
                singleTapPending = true;
                handler.postDelayed(singleTap, doubleTapTimeout);
            } else {
                listener.onSingleTap();
            }
        }
    }

    private double distance(MotionEvent event) {
        return Math.hypot(event.getX() - downX, event.getY() - downY);
    }
}
