/*
 * Wraps a Canvas so that shapes are mapped by the canvas matrix in code and then drawn with an
 * identity matrix. Geometry follows the current transform, while stroke widths, effects and point
 * sizes stay in screen pixels. Every draw saves and restores the canvas, so its matrix is
 * unchanged afterwards.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializablePath;

public class SmartCanvas {
	private Canvas canvas;

	public SmartCanvas(Canvas canvas){
		this.canvas = canvas;
	}

	public void drawRect(Rect rectF, Paint paint) {
		drawRect(new RectF(rectF), paint);
	}

	public void drawCircle(float x, float y, float r, Paint paint) {
		Path path = new Path();
		path.addCircle(x, y, r, Path.Direction.CW);
		drawPath(path, paint);
	}

	public void drawRect(RectF rectF, Paint paint) {
		drawPath(new SerializablePath(rectF).getPath(), paint);
	}

	/**
	 * Draws a square that extends radius pixels from the point's screen position in each
	 * direction, so its size does not scale with the canvas matrix.
	 */
	public void drawRectPoint(PointF pointF, float radius, Paint paint) {
		Matrix matrix = canvas.getMatrix();
		PointF pointFNorm = MatrixUtils.transform(pointF, matrix);
		canvas.save();
		canvas.setMatrix(new Matrix());
		canvas.drawRect(pointFNorm.x - radius, pointFNorm.y - radius, pointFNorm.x + radius, pointFNorm.y + radius, paint);
		canvas.restore();		
	}

	public void drawPath(Path path, Paint paint) {
		Path copy = new Path(path);
		copy.transform(canvas.getMatrix());
		canvas.save();
		canvas.setMatrix(new Matrix());
		canvas.drawPath(copy, paint);
		canvas.restore();		
	}
}
