/*
 * Base for drawing a preview onto a Canvas; the one-argument preview passes null drawable and
 * position, so implementations must accept nulls.
 */
package com.fenlerel.msgs.common.motion;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.fenlerel.msgs.common.drawable.CanvasDrawable;

public abstract class Previewer {
	public void preview(Canvas canvas) {
		preview(canvas, null, null);
	}

	public abstract void preview(Canvas canvas, CanvasDrawable drawable,
			Rect position);

	public void onStart() {
	}

	public void onFinish() {
	}
}
