/*
 * Paints a stroke as a chain of circles filled with a tiled bitmap, tinted by a colour filter.
 * startStroke begins a new path and zeroes progress. The apply methods then take touch points,
 * smooth them into quadratic curves and stamp circles at fixed arc-length spacing. progress holds
 * the distance of the next circle, so stamping resumes where the previous call stopped. An apply
 * call before startStroke finds no path to extend. The preview draws a sample stroke and then
 * restores the live stroke's path and progress.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fenlerel.msgs.common.draw.TouchPoint;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePath;

import java.util.LinkedList;
import java.util.Random;

public class PatternBrush implements Brush {
    Paint patternPaint;
    Bitmap patternBitmap;
    protected SerializablePath serializablePath;
    SerializableBrushSettings serializableBrushSettings;
    protected Path drawnPath = new Path();
    Random random = new Random();
    /**
     * Arc length along serializablePath at which the next circle goes. It persists between calls
     * within a stroke.
     */
    float progress;
    LinkedList<WidthEntry> widthEntries = new LinkedList<WidthEntry>();

    public PatternBrush(SerializableBrushSettings serializableBrushSettings) {
        this.serializableBrushSettings = serializableBrushSettings;
        patternBitmap = BrushTipManager.getTip(serializableBrushSettings.getPixmapName());
        patternPaint = new Paint();
        // REPEAT in both directions tiles the bitmap over the canvas, so each circle shows
        // whatever part of the pattern lies under it.
        patternPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void startStroke(float x, float y) {
        serializablePath = new SerializablePath();
        serializablePath.moveTo(x, y);

        progress = 0;
    }

    @Override
    public void applyOnline(Canvas canvas, LinkedList<TouchPoint> pts, int color, float size) {
        drawnPath.reset();
        patternPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        // Each pass turns the second point into a curve and drops the first. The last two points
        // stay for the next call.
        while (pts.size() > 2) {
            PointF p2 = pts.get(1).getCoord();
            PointF p3 = pts.get(2).getCoord();
            // The curve ends midway to the next point, so neighbouring quads join smoothly. For p2
            // (0,0) and p3 (10,4), the curve ends at (5,2).
            PointF p23 = new PointF((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);
            serializablePath.quadTo(p2.x, p2.y, p23.x, p23.y);

            float len;
            // The whole path is re-measured, but progress is cumulative, so only the newly added
            // length gets circles.
            mes.setPath(serializablePath.getPath(), false);
            len = mes.getLength();

            while (progress < len) {
                mes.getPosTan(progress, coord, tan);
                // size is used as the radius here, and the bounds below cover each whole circle.
                drawnPath.addCircle(coord[0], coord[1], size, Path.Direction.CW);
                exactBounds.union(coord[0] - size, coord[1] - size,
                        coord[0] + size, coord[1] + size);
                // The spacing is a fixed distance in pixels and does not grow with size.
                progress += serializableBrushSettings.getSpacing();
            }

            pts.removeFirst();
        }

        // drawnPath was reset at the start, so only the circles added in this call are drawn.
        canvas.drawPath(drawnPath, patternPaint);
    }

    @Override
    public void applyOffline(Canvas canvas, LinkedList<TouchPoint> pts, int color, float size) {
        drawnPath.reset();
        while (pts.size() > 2) {
            PointF p2 = pts.get(1).getCoord();
            PointF p3 = pts.get(2).getCoord();
            PointF p23 = new PointF((p2.x + p3.x) / 2, (p2.y + p3.y) / 2);
            serializablePath.quadTo(p2.x, p2.y, p23.x, p23.y);

            float len;
            mes.setPath(serializablePath.getPath(), false);
            len = mes.getLength();

            while (progress < len) {
                mes.getPosTan(progress, coord, tan);
                drawnPath.addCircle(coord[0], coord[1], size, Path.Direction.CW);
                progress += serializableBrushSettings.getSpacing();
            }

            pts.removeFirst();
        }

        canvas.drawPath(drawnPath, patternPaint);
    }

    @Override
    public void drawPoint(Canvas canvas, float size, int color, PointF pointF) {
        // The colour set here remains on patternPaint; applyOffline ignores its color argument.
        patternPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        Path path = new Path();
        path.addCircle(pointF.x, pointF.y, size, Path.Direction.CW);
        canvas.drawPath(path, patternPaint);
    }

    PathMeasure mes = new PathMeasure();
    float[] coord = new float[2];
    float[] tan = new float[2];

    @Override
    public void applyOffline(Canvas canvas, Path path, LinkedList<WidthEntry> widthEntries, int color, float size) {
        float progress = 0;
        float len;
        mes.setPath(path, false);
        len = mes.getLength();

        drawnPath.reset();
        while (progress < len) {
            mes.getPosTan(progress, coord, tan);
            drawnPath.addCircle(coord[0], coord[1], size, Path.Direction.CW);
            progress += serializableBrushSettings.getSpacing();
        }

        canvas.drawPath(drawnPath, patternPaint);
    }

    @Override
    public boolean isPathEmpty() {
        return serializablePath.isEmpty();
    }

    @Override
    public float getRadius(float size) {
        // The size is truncated to a whole number, so 7.8 gives 7.0.
        return (int) size;
    }

    @Override
    public SerializablePath getSerializablePath() {
        return serializablePath;
    }

    @Override
    public LinkedList<WidthEntry> getWidthEntries() {
        return widthEntries;
    }

    @Override
    public void setRandomSeed(long val) {
        // Replaces the generator so that a given seed repeats the same sequence.
        random = new Random(val);
    }

    @Override
    public void preview(Canvas canvas, Rect rect, float size, int color) {
        LinkedList<TouchPoint> pts = new LinkedList<TouchPoint>();
        random = new Random(1234);
        // These are four zig-zag points inset by size. applyOffline keeps the last two, so only
        // two quads are drawn. The stroke's own path and progress are set aside while the preview
        // is drawn.
        pts.add(new TouchPoint(new PointF(rect.left + size, rect.bottom - size), 0L));
        pts.add(new TouchPoint(new PointF(rect.left + rect.width() / 3, rect.top + size), 1000L));
        pts.add(new TouchPoint(new PointF(rect.left + rect.width() * 2 / 3, rect.bottom - size), 1500L));
        pts.add(new TouchPoint(new PointF(rect.right - size, rect.top + size), 1501L));
        SerializablePath strokePath = serializablePath;
        float strokeProgress = progress;
        startStroke(rect.left + size, rect.bottom - size);
        this.applyOffline(canvas, pts, color, size);
        serializablePath = strokePath;
        progress = strokeProgress;
    }

    /**
     * Only applyOnline adds to this union of circle bounds.
     */
    private RectF exactBounds = new RectF();

    @Override
    public RectF getExactBounds() {
        return exactBounds;
    }
}
