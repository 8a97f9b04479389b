/*
 * Base for touch handlers that map gestures onto a camera zoom level, holding the range, the
 * current level, the enabled flag and the listeners that subclasses read. init must run with the
 * camera before touches arrive: it copies the maximum zoom, the current zoom and the support flag
 * and fixes the minimum at 0. handle is final and passes each event to the subclass's handleZoom,
 * returning its result.
 */
package com.fenlerel.msgs.capture.zoom;

import android.content.Context;
import android.view.MotionEvent;

import com.fenlerel.msgs.opengles.camera.CameraWrapper;
import com.fenlerel.msgs.opengles.renderer.RendererView;

public abstract class ZoomHandler extends RendererView.TouchHandler {

    private Context context;
    private int max;
    private int min;
    private int zoom;
    private boolean enabled;
    private OnZoomListener onZoomListener;
    private OnZoomGestureListener onZoomGestureListener;

    protected ZoomHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public OnZoomGestureListener getOnZoomGestureListener() {
        return onZoomGestureListener;
    }

    public OnZoomListener getOnZoomListener() {
        return onZoomListener;
    }

    public void setOnZoomGestureListener(OnZoomGestureListener onZoomGestureListener) {
        this.onZoomGestureListener = onZoomGestureListener;
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }

    public void init(CameraWrapper camera){
        max = camera.getMaxZoom();
        min = 0;
        zoom = camera.getParameters().getZoom();
        // Until init runs, and afterwards when the camera reports no zoom support, enabled is
        // false and PinchZoomHandler ignores all touches.
        enabled = camera.isZoomSupported();
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Stores the value without clamping; callers keep it within getMin..getMax, as
     * PinchZoomHandler does.
     */
    public void setZoom(int zoom){
        this.zoom = zoom;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public final boolean handle(MotionEvent motionEvent) {
        return handleZoom(motionEvent);
    }

    protected abstract boolean handleZoom(MotionEvent motionEvent);
}
