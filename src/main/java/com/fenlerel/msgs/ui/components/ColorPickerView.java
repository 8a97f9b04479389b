package com.fenlerel.msgs.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

/**
 * Square colour picker: a hue ring around a saturation/value square. Dragging on the ring picks
 * the hue, dragging in the square picks saturation (left to right) and value (bottom to top); each
 * change is reported to the listener.
 */
public class ColorPickerView extends View {

	/**
	 * Told the new colour whenever the user changes it.
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Red is repeated at the end so the sweep gradient closes the ring without a seam at 0/360
	 * degrees.
	 */
	private static final int[] HUES = new int[] { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
			Color.MAGENTA, Color.RED };

	private static final int TRACK_NONE = 0;
	private static final int TRACK_HUE = 1;
	private static final int TRACK_SV = 2;

	/** hue in degrees, saturation and value in 0..1 */
	private final float[] hsv = new float[3];
	private OnColorChangedListener listener;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF svRect = new RectF();
	private float centerX;
	private float centerY;
	private float outerRadius;
	private float innerRadius;
	private int tracking = TRACK_NONE;

	public ColorPickerView(Context context) {
		this(context, Color.BLACK);
	}

	public ColorPickerView(Context context, int color) {
		super(context);
		ringPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(GeometryUtils.dpToPx(2));
		Color.colorToHSV(color, hsv);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = GeometryUtils.dpToPx(250);
		// The smaller of the two resolved sizes is used for both, keeping the view square.
		int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2f;
		centerY = h / 2f;
		// A margin keeps the markers, which stick out of the ring and the square, inside the view.
		outerRadius = Math.min(w, h) / 2f - GeometryUtils.dpToPx(6);
		// The ring takes 18% of the outer radius; e.g. an outer radius of 119px gives a ring about
		// 21.4px wide.
		float ringWidth = outerRadius * 0.18f;
		innerRadius = outerRadius - ringWidth;
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
		// The square fits inside the ring with a gap of a tenth of the inner radius.
		float half = (float) (innerRadius * 0.9f / Math.sqrt(2));
		// E.g. an inner radius of 100px gives half = 90 / 1.414 ≈ 63.6px, a square about 127px
		// wide.
		svRect.set(centerX - half, centerY - half, centerX + half, centerY + half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the path, so drawing at the middle radius with width outer
		// minus inner fills exactly the ring.
		float ringRadius = (outerRadius + innerRadius) / 2;
		canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);

		// White to the pure hue across, then black fading in downwards, gives every saturation and
		// value of the hue.
		int pureHue = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
		fillPaint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
		canvas.drawRect(svRect, fillPaint);
		fillPaint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(svRect, fillPaint);

		// Same angle convention as track(), so the marker sits where the ring was touched.
		double angle = Math.toRadians(hsv[0]);
		float markerRadius = (outerRadius - innerRadius) / 2;
		markerPaint.setColor(Color.WHITE);
		canvas.drawCircle(centerX + (float) (ringRadius * Math.cos(angle)), centerY + (float) (ringRadius * Math.sin(angle)),
				markerRadius, markerPaint);

		float x = svRect.left + hsv[1] * svRect.width();
		// Value 1 is at the top, so y grows as the value falls.
		float y = svRect.top + (1 - hsv[2]) * svRect.height();
		// A dark marker on light colours and a light one on dark colours keeps it visible.
		markerPaint.setColor(hsv[2] > 0.5f && hsv[1] < 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, markerRadius / 1.5f, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			double distance = Math.hypot(x - centerX, y - centerY);
			// The ring is tested first; the square lies wholly inside the inner radius, since
			// half·√2 = 0.9·innerRadius, so the two areas never overlap.
			if (distance >= innerRadius && distance <= outerRadius) {
				tracking = TRACK_HUE;
			} else if (svRect.contains(x, y)) {
				tracking = TRACK_SV;
			} else {
				// Touches outside both areas are left to other views, and no later events of that
				// gesture arrive here.
				return false;
			}
			// The drag belongs to the picker, not to a scrolling parent.
			getParent().requestDisallowInterceptTouchEvent(true);
			track(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			track(x, y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = TRACK_NONE;
			return true;
		}
		return false;
	}

	private void track(float x, float y) {
		if (tracking == TRACK_HUE) {
			// The sweep gradient runs clockwise from 3 o'clock, as angles do with y pointing down.
			float degrees = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
			// atan2 gives -180..180 degrees; negatives are shifted so the hue stays in 0..360,
			// e.g. -90 becomes 270.
			hsv[0] = degrees < 0 ? degrees + 360 : degrees;
		} else if (tracking == TRACK_SV) {
			// Clamped so a drag that leaves the square keeps saturation and value at the square's
			// edges, within 0..1.
			hsv[1] = clamp((x - svRect.left) / svRect.width());
			hsv[2] = 1 - clamp((y - svRect.top) / svRect.height());
		} else {
			// Nothing is being tracked, so there is no redraw and no callback.
			return;
		}
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}
}
