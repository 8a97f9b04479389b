/*
 * Draws a stored SerializableResource, read back in parts, at a replaceable Matrix position, and
 * deletes its storage on destroy. Its bounds are the resource's width and height mapped through
 * the position, with no clipping.
 */
package com.fenlerel.msgs.common.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePartCallback;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.serialize.SerializableResource;

import java.io.IOException;

public class CanvasDrawableResource extends CanvasDrawable implements Transformable {

	private SerializableResource resource;
	private Matrix position;

	public CanvasDrawableResource(Matrix position, SerializableResource resource) {
		this.position = position;
		this.resource = resource;
	}

	/**
	 * Same as the other constructor with the arguments in the opposite order.
	 */
	public CanvasDrawableResource(SerializableResource resource, Matrix position) {
		this.resource = resource;
		this.position = position;
	}

	@Override
	public void draw(final Canvas canvas, Path clipPath) {
		resource.read(new SerializablePartCallback() {
			@Override
			public void onPart(Bitmap part, Matrix partOnSerializable) {
				// Each part's own placement is combined with the drawable's position; the clip
				// path is not applied.
				canvas.drawBitmap(part, MatrixUtils.concat(partOnSerializable, position), new Paint());
			}
		});
	}

	@Override
	public void destroy() {
		try {
			resource.delete();
		} catch (IOException e) {
			// Deletion failures surface as unchecked exceptions, since destroy declares none.
			throw new RuntimeException(e);
		}
	}

	@Override
	public Rect computeBounds(SerializableRegion clip) {
		// The clip is ignored; the box is the resource size passed through MatrixUtils.translate
		// with the position, then rounded outward.
		return GeometryUtils.toOutRect(MatrixUtils.translate(new RectF(0, 0, resource.getWidth(), resource.getHeight()),
				position));
	}

	public SerializableResource getResource() {
		return resource;
	}

	@Override
	public RectF getAbsoluteBounds() {
		return new RectF(0, 0, resource.getWidth(), resource.getHeight());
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
