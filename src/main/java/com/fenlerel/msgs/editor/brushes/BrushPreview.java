/*
 * A view that draws a sample wavy stroke to preview the current mask, brush or plain-stroke
 * setting. onDraw picks one branch: mask mode draws a grid-patterned stroke under translucent red,
 * a set brush draws its own preview through a Brush made by BrushManager, and otherwise a plain
 * stroke is drawn with the stored opacity and blur. All branches share buildPath, which fits a
 * smooth zigzag inside the view. setStroke clears the brush, so the brush and plain-stroke modes
 * exclude each other. Only setBrush calls invalidate; setMask, setStroke and setColor take effect
 * on the next draw.
 */
package com.fenlerel.msgs.editor.brushes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class BrushPreview extends View {
    /**
     * When non-null and mask mode is off, the brush draws the preview itself; null selects the
     * plain-stroke branch.
     */
    private SerializableBrushSettings brush;
    private boolean isMask;
    /**
     * Alpha from 0 to 255, passed to Paint.setAlpha; zero draws only the grid pattern.
     */
    private int opacity;
    private int blur;

    public BrushPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps a cached bitmap of the rendered view, which the drawing-cache API can read back.
        setDrawingCacheEnabled(true);
        brush = null;
    }

    public void setMask(boolean isMask){
        this.isMask = isMask;
    }

    public void setBrush(SerializableBrushSettings brush){
        this.brush = brush;
        invalidate();
    }

    public void setStroke(int opacity, int blur){
        // Clearing the brush sends onDraw to the plain-stroke branch even if a brush was set
        // earlier.
        brush = null;
        this.opacity = opacity;
        this.blur = blur;
    }

    /**
     * Used by the brush and plain-stroke branches; the mask branch ignores it.
     */
    private int brushColor = Color.WHITE;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if(isMask) {
            // Padding and stroke width are both a sixth of the height, so half the round-capped
            // width stays inside the padding: height 120 gives padding 20 and width 20.
            Path path = buildPath(new Rect(0, 0, getWidth(), getHeight()), getHeight() / 6);
            Paint background = DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(2));
            background.setStyle(Paint.Style.STROKE);
            background.setStrokeCap(Paint.Cap.ROUND);
            background.setStrokeJoin(Paint.Join.ROUND);
            background.setStrokeWidth(getHeight() / 6);
            // SRC replaces the pixels under the path instead of blending with them.
            background.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawPath(path, background);

            // Red at alpha 120 is drawn over the grid so the mask reads as a tinted overlay.
            Paint foreground = DrawUtils.stroke(Color.argb(120, 255, 0, 0), getHeight() / 6);
            canvas.drawPath(path, foreground);

        }else if(brush != null){
            Brush brushObject = BrushManager.createBrushObject(brush);
            // Brush size is a fifth of the smaller side, so a 300 by 120 view gives 24.
            brushObject.preview(canvas, new Rect(0,0,getWidth(),getHeight()), Math.min(getWidth(), getHeight()) / 5, brushColor);
        }else {
            // A zero-opacity stroke is shown as the bare grid, which stands for transparency.
            if (opacity == 0) {
                Path path = buildPath(new Rect(0, 0, getWidth(), getHeight()), getHeight() / 6);
                Paint background = DrawUtils.getBackgroundGridPaint(GeometryUtils.dpToPx(2));
                background.setStyle(Paint.Style.STROKE);
                background.setStrokeCap(Paint.Cap.ROUND);
                background.setStrokeJoin(Paint.Join.ROUND);
                background.setStrokeWidth(getHeight() / 6);

                background.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawPath(path, background);
            } else {
                Path path = buildPath(new Rect(0, 0, getWidth(), getHeight()), getHeight() / 6);
                Paint p = SerializablePaint.stroke(brushColor, getHeight() / 6, blur).getPaint();
                // setAlpha runs after the paint is built, so it overrides whatever alpha
                // brushColor carries.
                p.setAlpha(opacity);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawPath(path, p);
            }
        }
    }

    /**
     * Makes four points that zigzag from bottom-left to top-right and joins them with quadratic
     * curves that end at midpoints, giving a smooth wave. With bound 0,0,300,120 and padding 20
     * the points are (20,100), (100,20), (200,100) and (280,20). The first curve bends toward
     * (100,20) and ends at (150,60), the second bends toward (200,100) and ends at (240,60), and a
     * straight line reaches (280,20). Integer division rounds every coordinate down.
     */
    public static Path buildPath(Rect bound, int padd){
        Path path = new Path();
        Point[] points = new Point[]{
                          new Point(bound.left+padd,     bound.bottom-padd),
                          new Point(bound.left+bound.width()/3, bound.top+padd),
                          new Point(bound.left+bound.width()*2/3, bound.bottom-padd),
                          new Point(bound.right-padd,   bound.top+padd) };
        // Starts at the same spot as points[0].
        path.moveTo(bound.left+padd, bound.bottom - padd);
        for(int i = 1; i < points.length-1; ++i){
            Point point = new Point((points[i].x+points[i+1].x)/2, (points[i].y+points[i+1].y)/2);
            path.quadTo(points[i].x, points[i].y, point.x, point.y);
        }
        path.lineTo(points[points.length-1].x, points[points.length-1].y);
        return path;
    }

    public void setColor(int color) {
        this.brushColor = color;
    }
}
