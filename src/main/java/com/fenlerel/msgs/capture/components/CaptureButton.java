package com.fenlerel.msgs.capture.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

/**
 * Shutter button: a white disc in a white ring, darker while pressed and grey while disabled (a
 * capture is running). A click asks the listener for a capture.
 */
public class CaptureButton extends View implements View.OnClickListener {

	public interface Listener {
		public void onCaptureRequested();
	}

	private static final int SIZE_DP = 72;
	private static final int RING_DP = 4;

	private Listener listener;

	public CaptureButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = GeometryUtils.dpToPx(SIZE_DP);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressed and enabled both change the colours.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = !isEnabled() ? Color.GRAY : isPressed() ? Color.LTGRAY : Color.WHITE;
		float ring = GeometryUtils.dpToPx(RING_DP);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - ring / 2;

		Paint ringPaint = SerializablePaint.fill(color).getPaint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ring);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		// The disc leaves a gap of one ring width inside the ring.
		canvas.drawCircle(cx, cy, radius - 2 * ring, SerializablePaint.fill(color).getPaint());
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onCaptureRequested();
		}
	}
}
