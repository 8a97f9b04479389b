/*
 * Drawable that strokes a SerializablePath in white, 2 dp wide, mapped by MatrixUtils.poly2poly
 * from the path's bounds onto a SIZE-pixel square centred in the drawable's bounds. A copy is
 * transformed on each draw, so proto keeps its coordinates.
 */
package com.fenlerel.msgs.common.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;

public class ShapeDrawable extends Drawable {

	private SerializablePath proto;
	public final int SIZE = GeometryUtils.dpToPx(20);

	public ShapeDrawable(SerializablePath proto) {
		this.proto = proto;
	}

	@Override
	public void draw(Canvas canvas) {
		// SIZE/2 is integer division, so an odd SIZE gives a square one pixel narrower; for
		// example, 41 gives 40.
		Matrix matrix = MatrixUtils.poly2poly
			(proto.getBounds(), new RectF(
					getBounds().centerX()-SIZE/2, 
					getBounds().centerY()-SIZE/2,
					getBounds().centerX()+SIZE/2, 
					getBounds().centerY()+SIZE/2));
		Path path = new Path(proto.getPath());
		path.transform(matrix);
		canvas.drawPath(path, SerializablePaint.stroke(Color.WHITE, GeometryUtils.dpToPx(2f)).getPaint());
	}

	@Override
	public int getIntrinsicWidth() {
		// Reports ICON_SIZE, which is separate from the SIZE square actually drawn.
		return GeometryUtils.ICON_SIZE;
	}

	@Override
	public int getIntrinsicHeight() {
		return GeometryUtils.ICON_SIZE;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
