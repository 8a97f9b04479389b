package com.fenlerel.msgs.common.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A paint together with the rectangle it fills; the paint's shader decides what shows inside.
 */
public class RectPaint {
	private Rect rect;
	private Paint paint;

	/**
	 * The rectangle is copied, so later changes to the caller's one do not move the drawing.
	 */
	public RectPaint(Rect rect, Paint paint) {
		this.rect = new Rect(rect);
		this.paint = paint;
	}

	/**
	 * The live paint: color filter, xfermode and alpha set on it apply to the next draw.
	 */
	public Paint getPaint() {
		return paint;
	}

	public void draw(Canvas canvas) {
		canvas.drawRect(rect, paint);
	}
}
