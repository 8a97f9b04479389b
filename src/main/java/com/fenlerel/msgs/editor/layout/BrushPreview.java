/*
 * Draws a small sample of the current drawing setting on a fixed background color. It works in one
 * of two modes. setBrush selects brush mode, in which the brush object draws its own preview.
 * setStroke selects stroke mode, in which an S-shaped curve from buildPath is drawn with the given
 * opacity and blur in the brush color. In stroke mode, opacity 0 draws the grid paint instead of
 * an invisible stroke.
 */
package com.fenlerel.msgs.editor.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.editor.brushes.Brush;
import com.fenlerel.msgs.editor.settings.BrushManager;

public class BrushPreview extends View {
	private final int backColor;
	private int brushColor;

	private SerializableBrushSettings brush;
	private int opacity;
	private int blur;

	public BrushPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BrushPreview);
		// Styleable indices 0 and 1 are read positionally, so their order must match the
		// BrushPreview attribute declaration.
		backColor = a.getColor(0, 0);
		brushColor = a.getColor(1, 1);
		brush = null;
	}

	public void setBrush(SerializableBrushSettings brush) {
		this.brush = brush;
		invalidate();
	}

	public void setStroke(int opacity, int blur) {
		// Nulling brush is what makes onDraw fall through to the stroke branches.
		brush = null;
		this.opacity = opacity;
		this.blur = blur;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backColor);

		// Draw brush preview
		if (brush != null) {
			Brush brushTool = BrushManager.createBrushObject(brush);
			// The preview size is a fifth of the shorter side, so a 300x60 view passes 12.
			brushTool.preview(canvas, new Rect(0, 0, getWidth(), getHeight()), Math.min(getWidth(), getHeight()) / 5, brushColor);
		} else if (opacity == 0) {
            Path path = buildPath(new Rect(0, 0, getWidth(), getHeight()), getHeight() / 6);
            // A fully transparent stroke would leave nothing visible, so the curve is painted with
            // the grid pattern to show the path.
            Paint p = DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(3.0f));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeWidth(getHeight() / 6);
			// SRC overwrites the background pixels under the curve instead of blending with them,
			// so the stroke's own alpha stays visible.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			canvas.drawPath(path, p);
        } else {
            Path path = buildPath(new Rect(0, 0, getWidth(), getHeight()), getHeight() / 6);

			Paint p = SerializablePaint.stroke(brushColor, getHeight() / 6, blur).getPaint();
            p.setAlpha(opacity);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			canvas.drawPath(path, p);
		}
	}

	/**
	 * The curve is built from four zigzag points, with quadratic segments running between
	 * midpoints. Example: r=(0,0,300,60), padding 10 gives points
	 * (10,50),(100,10),(200,50),(290,10). The path moves to (10,50), curves through control
	 * (100,10) to (150,30), then through (200,50) to (245,30), and finishes with a line to
	 * (290,10). The stroke width in onDraw equals the padding, so the round caps stay inside the
	 * rect.
	 */
	public static Path buildPath(Rect r, int padding) {
		Path path = new Path();

        Point[] points = new Point[] {   new Point(r.left + padding, r.bottom - padding),
                new Point(r.left + r.width() / 3, r.top + padding),
                new Point(r.left + r.width() * 2 / 3, r.bottom - padding),
                new Point(r.right - padding, r.top + padding) };

        path.moveTo(r.left + padding, r.bottom - padding);
		for (int i = 1; i < 3; i++) {
            Point mid = new Point((points[i].x + points[i+1].x) / 2, (points[i].y + points[i+1].y) / 2);
            path.quadTo(points[i].x, points[i].y, mid.x, mid.y);
		}
        path.lineTo(points[3].x, points[3].y);
		return path;
	}
	
	public void setColor(int color) {
		brushColor = color;
	}
}
