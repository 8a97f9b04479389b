/*
 * An EditText that never starts a text-selection action mode and routes its touch events through a
 * gesture detector with long-press detection turned off. The double-tap callbacks and the
 * long-clickable flag depend on isBuggedModel, which returns false, so double-tap events are not
 * consumed by the detector and long-click stays enabled. Both constructors set up the same wiring.
 */
package com.fenlerel.msgs.common.ui.utils;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenlerel.msgs.utils.MsgsLogger;

public class SafeEditText extends EditText {
    public static final MsgsLogger logger = MsgsLogger.get(SafeEditText.class);

    public SafeEditText(Context context) {
        super(context);
        final GestureDetectorCompat gestureDetector = new GestureListener(context, new GestureDetector.SimpleOnGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result passes unconsumed events on to the EditText's
                // own touch handling.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // isBuggedModel returns false, so long click stays enabled.
        setLongClickable(!isBuggedModel());

    }

    public SafeEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final GestureDetectorCompat gestureDetector = new GestureListener(context, new GestureDetector.SimpleOnGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        setLongClickable(!isBuggedModel());
    }

    private class GestureListener extends GestureDetectorCompat implements GestureDetector.OnDoubleTapListener{
        public GestureListener(Context context, GestureDetector.OnGestureListener listener) {
            super(context, listener);
            // With long-press off, the detector never delivers onLongPress.
            setIsLongpressEnabled(false);
            setOnDoubleTapListener(this);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returning false leaves the double tap to the EditText's own handling.
            return isBuggedModel();
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return isBuggedModel();
        }
    }

    private static boolean isBuggedModel(){
        return false;
    }
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Returning null means no action mode starts, so no selection toolbar appears.
        return null;
    }
}
