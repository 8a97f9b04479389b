/*
 * Turns touch events on the renderer view into either a focus request at the touched point or zoom
 * handling. A press that lifts with no extra pointer seen during its moves counts as a click and
 * is reported to the listener. All other events go to the zoom handler. A down event is claimed
 * even when zoom ignores it.
 */
package com.fenlerel.msgs.capture;

import android.graphics.Point;
import android.view.MotionEvent;

import com.fenlerel.msgs.capture.zoom.ZoomHandler;
import com.fenlerel.msgs.opengles.renderer.RendererView;

public class CameraViewTouchHandler extends RendererView.TouchHandler {
    /**
     * Set on each down and cleared by any move with more than one pointer, so it stays false until
     * the next down.
     */
    private boolean isClick = false;

    private OnFocusTouchListener touchListener;
    private ZoomHandler zoomHandler;

    public CameraViewTouchHandler(ZoomHandler zoomHandler, OnFocusTouchListener onFocusTouchListener) {
        this.zoomHandler = zoomHandler;
        touchListener = onFocusTouchListener;
    }

    @Override
    public boolean handle(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                break;
            case MotionEvent.ACTION_UP:
                if (isClick) {
                    // Raw coordinates are screen-relative rather than view-relative.
                    touchListener.onFocusChanged(new Point((int) event.getRawX(), (int) event.getRawY()));
                    // Returning here means the zoom handler never sees the up event of a click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isClick = isClick && event.getPointerCount() == 1;
                break;
        }
        if (zoomHandler.handle(event)) {
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handled = true;
        }
        return handled;
    }

    public interface OnFocusTouchListener {
        void onFocusChanged(Point point);
    }
}
