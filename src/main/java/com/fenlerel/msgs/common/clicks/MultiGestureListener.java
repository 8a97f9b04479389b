package com.fenlerel.msgs.common.clicks;

/**
 * Receives the gestures a MultiGestureDetector recognises on a view, and tells it which of the
 * slower gestures it wants detected.
 */
public interface MultiGestureListener {

    void onSingleTap();

    void onLongTap();

    void onDoubleTap();

    /**
     * A second press that moves before it is released.
     */
    void onDoubleTapAndDrag();

    /**
     * When false a single tap is reported at once on release; when true it waits out the
     * double-tap timeout first.
     */
    boolean isDetectingDoubleTap();

    /**
     * When true a long tap is reported as soon as the press has lasted the long-press timeout;
     * when false a press that long is reported as a long tap when it is released.
     */
    boolean isDetectingLongTap();
}
