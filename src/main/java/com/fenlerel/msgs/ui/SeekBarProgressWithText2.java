/*
 * Drawable that centers a title in its bounds and draws a thin horizontal line at mid-height from
 * each side edge inward, stopping at a gap around the text. The gap comes from the text's bounding
 * box after GeometryUtils.expand with 4dp.
 */
package com.fenlerel.msgs.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;

public class SeekBarProgressWithText2 extends Drawable {
	private int textColor;
	private int borderColor;
	private String title;

	public SeekBarProgressWithText2(String title) {
		this(title, Color.WHITE, Color.WHITE);
	}
	
	public SeekBarProgressWithText2(String title, int textColor, int borderColor) {
		this.title = title;
		this.textColor = textColor;
		this.borderColor = borderColor;
	}

	@Override
	public void draw(final Canvas canvas) {
		Rect bounds = getBounds();
		
		// Text
	    Path textPath = GeometryUtils.getTextPath(title, GeometryUtils.dpToPx(10));
	    RectF textBounds = new RectF();
	    textPath.computeBounds(textBounds, false);
	    // The enlarged box sets the gap width, so the lines stop short of the glyphs.
	    textBounds = GeometryUtils.expand(textBounds, GeometryUtils.dpToPx(4));
	    // Centering uses the enlarged box's center to place the text on the bounds center.
	    textPath.transform(MatrixUtils.getTranslation(getBounds().centerX() - textBounds.centerX(), getBounds().centerY() - textBounds.centerY()));

	    Paint linePaint = SerializablePaint.stroke(borderColor, GeometryUtils.dpToPx(0.5f)).getPaint();
		// With width 300 and a gap width of 80, the left line runs from 0 to 110 and the right
		// line from 300 back to 190.
		canvas.drawLine(0, bounds.centerY(), (bounds.width() - textBounds.width()) / 2, bounds.centerY(), linePaint);
		canvas.drawLine(bounds.width(), bounds.centerY(), (bounds.width() + textBounds.width()) / 2, bounds.centerY(), linePaint);
		
	    // The text is drawn last, on top of the lines.
	    canvas.drawPath(textPath, SerializablePaint.fill(textColor).getPaint());
	}

	public void setAlpha(int alpha) {
	}

	public void setColorFilter(ColorFilter cf) {
	}

	public int getOpacity() {
		return 255;
	}
}
