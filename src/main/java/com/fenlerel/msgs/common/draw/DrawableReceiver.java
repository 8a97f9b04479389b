/*
 * Callbacks for receiving a finished drawable, gesture start and finish, and previewing over a
 * dirty area.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.fenlerel.msgs.common.drawable.CanvasDrawable;

public interface DrawableReceiver {
	public void apply(CanvasDrawable cd);

	public void onStart();

	public void onFinish();

	public void preview(Canvas canvas, Rect dirty, CanvasDrawable drawable);
}
