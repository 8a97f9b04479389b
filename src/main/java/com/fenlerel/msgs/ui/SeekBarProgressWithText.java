/*
 * Drawable that centers a title in its bounds and strokes a thin border path under it. The path
 * runs along mid-height from the left edge to a centered rounded rectangle whose width is percent
 * of the bounds width, then continues from that rectangle to the right edge.
 */
package com.fenlerel.msgs.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;

public class SeekBarProgressWithText extends Drawable {
	private int textColor;
	private int borderColor;
	private String title;
	private float percent;

	public SeekBarProgressWithText(String title) {
		// Defaults to a rectangle half the bounds width, with white text and border.
		this(title, 50, Color.WHITE, Color.WHITE);
	}
	
	public SeekBarProgressWithText(String title, float percent, int textColor, int borderColor) {
		this.title = title;
		this.textColor = textColor;
		this.borderColor = borderColor;
		this.percent = percent;
	}

	@Override
	public void draw(final Canvas canvas) {
		// Rectangle width as a share of the bounds width: width 200 at 50 percent gives rw 100, so
		// the rectangle spans x 50 to 150.
		float rw = getBounds().width() * percent / 100;
		Rect bounds = getBounds();
		Path path = new Path();
		// X coordinates run from 0 to bounds.width() and ignore bounds.left, while the rectangle's
		// y uses bounds.top and bounds.bottom.
		path.moveTo(0, bounds.centerY());
		path.lineTo((bounds.width() - rw) / 2, bounds.centerY());
		path.addRoundRect(new RectF((bounds.width() - rw) / 2, bounds.top, (bounds.width() + rw) / 2, bounds.bottom), GeometryUtils.dpToPx(5), GeometryUtils.dpToPx(5), Path.Direction.CW);
		path.moveTo((bounds.width() + rw) / 2, bounds.centerY());
		path.lineTo(bounds.width(), bounds.centerY());
		
		
		// Text
	    Path textPath = GeometryUtils.getTextPath(title, GeometryUtils.dpToPx(10));
	    RectF textBounds = new RectF();
	    textPath.computeBounds(textBounds, false);
	    // Measures the text path, then shifts it so its bounding-box center lands on the bounds
	    // center.
	    textPath.transform(MatrixUtils.getTranslation(getBounds().centerX() - textBounds.centerX(), getBounds().centerY() - textBounds.centerY()));
	    // The text is drawn before the border, so the border strokes over it.
	    canvas.drawPath(textPath, SerializablePaint.fill(textColor).getPaint());

	    // Border
	    canvas.drawPath(path, SerializablePaint.stroke(borderColor, GeometryUtils.dpToPx(0.5f)).getPaint());
	}

	public void setAlpha(int alpha) {
	}

	public void setColorFilter(ColorFilter cf) {
	}

	public int getOpacity() {
		return 255;
	}
}
