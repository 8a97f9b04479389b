/*
 * Turns pinch gestures into integer zoom levels between the handler's min and max. onScaleBegin
 * records the starting zoom and resets the scale, and each onScale maps the accumulated scale to a
 * clamped zoom and notifies the zoom listener.
 */
package com.fenlerel.msgs.capture.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.opengles.camera.CameraWrapper;

public class PinchZoomHandler2 extends ZoomHandler implements ScaleGestureDetector.OnScaleGestureListener {

	public static final MsgsLogger logger = MsgsLogger.get(PinchZoomHandler2.class);

	private float delta = 1;
	private float startZoom;
	private float deltaZoom;
	private ScaleGestureDetector scaleGestureDetector;

	public PinchZoomHandler2(Context context) {
		super(context);
		scaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void init(CameraWrapper parameters) {
		super.init(parameters);
		// Doubling or halving the pinch moves zoom by a fifth of the range; with min 0 and max 50
		// that step is 10.
		deltaZoom = (getMax() - getMin()) / 5.0f;
	}

	@Override
	protected boolean handleZoom(MotionEvent event) {
		// When disabled, events never reach the detector, so no scale callbacks fire.
		if (isEnabled() == false)
			return false;
		else
			return scaleGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {// called several times during zoom gesture
		// A product of the per-event factors, so delta is the total scale since onScaleBegin.
		delta *= detector.getScaleFactor();

		float newZoom;
		// With deltaZoom 10 and startZoom 20: delta 1.5 gives 25, and delta 0.5 gives 20 - (2 - 1)
		// * 10 = 10.
		if (delta < 1)
			newZoom = startZoom - (1 / delta - 1) * deltaZoom;
		else
			newZoom = startZoom + (delta - 1) * deltaZoom;

		newZoom = Math.min(newZoom, getMax());
		setZoom((int) Math.max(newZoom, getMin()));
		getOnZoomListener().onZoomChanged(getZoom());

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		this.startZoom = getZoom();
		this.delta = 1.0f;
		getOnZoomGestureListener().onZoomGestureStart();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		getOnZoomGestureListener().onZoomGestureOver();
	}
}
