/*
 * Base for items painted onto a canvas, optionally clipped, with a clip-aware bounding box and an
 * explicit destroy to release resources.
 */
package com.fenlerel.msgs.common.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.fenlerel.msgs.serialize.SerializableRegion;

public abstract class CanvasDrawable {
	public abstract void draw(Canvas canvas, Path clipPath);

	public final void draw(Canvas canvas) {
		draw(canvas, null);
	}

	public abstract Rect computeBounds(SerializableRegion clip);

	public abstract void destroy();
}
