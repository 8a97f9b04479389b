/*
 * Treats several drawables as one, forwarding draw and destroy to each in order and merging their
 * bounds.
 */
package com.fenlerel.msgs.common.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.fenlerel.msgs.serialize.SerializableRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CanvasDrawableGroup extends CanvasDrawable {
	private List<CanvasDrawable> drawables = new ArrayList<>();

	public CanvasDrawableGroup(CanvasDrawable... drawables) {
		this.drawables.addAll(Arrays.asList(drawables));
	}

	@Override
	public Rect computeBounds(SerializableRegion clip) {
		Rect rect = new Rect();
		for (CanvasDrawable drawable : drawables) {
			// Starting from an empty Rect, the first non-empty member's bounds replace it, so an
			// empty group yields an empty rect.
			rect.union(drawable.computeBounds(clip));
		}
		return rect;
	}

	@Override
	public void draw(Canvas canvas, Path clipPath) {
		for (CanvasDrawable drawable : drawables) {
			drawable.draw(canvas, clipPath);
		}
	}

	@Override
	public void destroy() {
		for (CanvasDrawable drawable : drawables) {
			drawable.destroy();
		}
	}

	public List<CanvasDrawable> getDrawables() {
		// Returns the live list, so changes to it affect this group.
		return drawables;
	}

}
