/*
 * Turns two-finger pinch touches into camera zoom levels within the range set by init. Touch
 * events reach handleZoom through ZoomHandler.handle and go to a ScaleGestureDetector only while
 * zoom is enabled; the detector then calls onScaleBegin, onScale and onScaleEnd in turn. Each new
 * level comes from the zoom at gesture start and the scale gathered since then. Both listeners are
 * called without a null check, so they need to be set before a gesture.
 */
package com.fenlerel.msgs.capture.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.opengles.camera.CameraWrapper;

public class PinchZoomHandler extends ZoomHandler implements ScaleGestureDetector.OnScaleGestureListener{

    public final static MsgsLogger logger = MsgsLogger.get(PinchZoomHandler.class);

    private ScaleGestureDetector scaleGestureDetector;
    private float delta = 1;
    private float startZoom;
    private float deltaZoom;

    public PinchZoomHandler(Context context) {
        super(context);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void init(CameraWrapper camera){
        super.init(camera);
        // With max 60 and min 0 this is 12, so spreading the fingers to twice their starting
        // distance (delta 2) adds 12 levels.
        this.deltaZoom = (getMax() - getMin()) / 5f;
    }

    @Override
    protected boolean handleZoom(MotionEvent motionEvent) {
        return isEnabled() && scaleGestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplying the per-event factors makes delta the total scale since onScaleBegin reset
        // it to 1.
        delta *= detector.getScaleFactor();
        float zoom;
        // Shrinking uses the reciprocal so pinching to half size removes as much as spreading to
        // double adds: delta 0.5 gives startZoom - 1*deltaZoom, mirroring delta 2's +1*deltaZoom.
        if(delta < 1){
            zoom = startZoom - (1f/delta - 1f) * deltaZoom;
        } else {
            zoom = startZoom + (delta - 1f) * deltaZoom;
        }

        // Clamp to the camera range before the int cast truncates the fraction.
        zoom = Math.min(zoom, getMax());
        zoom = Math.max(zoom, getMin());
        setZoom((int) zoom);

        getOnZoomListener().onZoomChanged(getZoom());

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        getOnZoomGestureListener().onZoomGestureStart();
        // Captured at each gesture start so the next gesture scales from the current level, not
        // from the previous gesture's start.
        startZoom = getZoom();
        delta = 1;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        getOnZoomGestureListener().onZoomGestureOver();
    }
}
