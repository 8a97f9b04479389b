/*
 * Turns touch events into a drawn path. Each event goes to the PathBuilder, which gives the
 * current path, and to the Invalidator, which gives the screen area to redraw on the view. On
 * release, the finished path is wrapped with the paint and handed to the Listener. On redraw,
 * feedback passes the in-progress path and the popped area to the Previewer. The builder,
 * invalidator, previewer and listener must be set before events arrive.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.drawable.CanvasDrawablePath;
import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.MotionDetector;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.common.vector.PathBuilder;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.serialize.SerializableRegion;

public class DrawableHandler extends MotionDetector {

	private SerializablePaint paint;
	private PathBuilder builder;
	private Invalidator invalidator;
	private Previewer previewer;
	private SerializablePath path;

	private View view;
	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public DrawableHandler(View view) {
		this.view = view;
	}

	public void setBuilder(PathBuilder builder) {
		this.builder = builder;
	}

	public void setPaint(SerializablePaint paint) {
		this.paint = paint;
	}

	public void setInvalidator(Invalidator invalidator) {
		this.invalidator = invalidator;
	}

	public void setPreviewer(Previewer previewer) {
		this.previewer = previewer;
	}

	@Override
	public boolean detect(DetectorEvent event) {
		// Held only during a gesture and cleared on release, so a later feedback previews an empty
		// drawable.
		path = builder.handle(event);
		Rect invalidate = invalidator.handle(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.apply(new CanvasDrawablePath(new SerializableRegion(path), paint));
			path = null;
			// Popping after release lets the invalidator close the gesture, e.g. Stroke drops its
			// accumulated box.
			invalidator.pop();
		} else {
			if (invalidate == null) {
				// A null area means the change is not bounded, so the whole view is redrawn.
				view.invalidate();
			} else {
				view.invalidate(invalidate);
			}
		}
		return true;
	}

	@Override
	public void feedback(Canvas canvas) {
		previewer.preview(canvas, new CanvasDrawablePath(path != null ? new SerializableRegion(path) : null, paint),
				invalidator.pop());
	}

	@Override
	public void start() {
		previewer.onStart();
	}

	@Override
	public void finish() {
		previewer.onFinish();
	}

	public static interface Listener {
		public void apply(CanvasDrawable cd);

	}

}
