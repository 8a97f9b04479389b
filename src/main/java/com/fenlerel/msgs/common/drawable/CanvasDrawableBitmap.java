/*
 * Places a CustomBitmap on the canvas through a replaceable Matrix, exposing it as Transformable
 * so its position can be read and changed.
 */
package com.fenlerel.msgs.common.drawable;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.bitmap.CustomBitmap;
import com.fenlerel.msgs.bitmap.CustomBitmapUtil;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializableRegion;

public class CanvasDrawableBitmap extends CanvasDrawable implements Transformable {

	private CustomBitmap bitmap;
	private Matrix position;

	public CanvasDrawableBitmap(Matrix position, CustomBitmap bitmap) {
		this.position = position;
		this.bitmap = bitmap;
	}

	public CustomBitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void draw(Canvas canvas, Path clipPath) {
		// The clip path is ignored; the bitmap is drawn with smoothing at its matrix position.
		bitmap.drawOn(canvas, position, CustomBitmapUtil.smooth());
	}

	@Override
	public void destroy() {
		// Recycles the bitmap, so this drawable must not be drawn afterwards.
		bitmap.recycle();
	}

	@Override
	public Rect computeBounds(SerializableRegion clip) {
		// Ignores the clip and rounds outward the bounds GeometryUtils derives from this
		// transformable.
		return GeometryUtils.toOutRect(GeometryUtils.getBounds(this));
	}

	@Override
	public RectF getAbsoluteBounds() {
		// Untransformed size, before position applies.
		return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public Matrix getPosition() {
		return position;
	}

	@Override
	public void setPosition(Matrix position) {
		this.position = position;
	}

	@Override
	public boolean isTransformableLocked() {
		return false;
	}

}
