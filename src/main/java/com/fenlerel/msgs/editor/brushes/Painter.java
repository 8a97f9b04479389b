/*
 * Drawing tools that turn gesture events into marks on a canvas. handle feeds an event in and
 * returns the area it changed, update draws everything built so far, getExactBounds gives the
 * whole mark's area, and handleTap returns a Tap that draws a single point only when applied.
 * PainterStroke draws one growing Path with a SerializablePaint. PainterBrush passes every call to
 * a BrushBuilder.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.draw.PathBuilder;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public interface Painter {

    /**
     * Returns the integer rectangle that the event changed, so callers can limit a redraw to it.
     */
    Rect handle(DetectorEvent event);
    void update(Canvas canvas);
    Rect getExactBounds();
    Tap handleTap(PointF point);
    /**
     * A deferred single-point mark; its bounds can be read before apply draws it.
     */
    interface Tap{
        void apply(Canvas canvas);

        Rect getExactBounds();
    }

    class PainterStroke implements Painter{

        private PathBuilder pathBuilder;
        private SerializablePaint serializablePaint;
        private Paint paint;

        public PainterStroke(SerializablePaint serializablePaint){
            this.serializablePaint = serializablePaint;
            paint = serializablePaint.getPaint();
            // The stroke-plus-blur radius is given to the builder and also used to pad the bounds
            // in getExactBounds.
            pathBuilder = new PathBuilder(serializablePaint.getStrokeWithBlurRadius());
        }

        @Override
        public Rect handle(DetectorEvent event) {
            // Rounds the path builder's float bounds outward to a whole-pixel rectangle.
            return GeometryUtils.toOutRect(pathBuilder.buildPath(event));
        }

        @Override
        public void update(Canvas canvas){
            canvas.drawPath(pathBuilder.getPath(), paint);
        }

        @Override
        public Rect getExactBounds() {
            Path path = pathBuilder.getPath();
            RectF bounds = GeometryUtils.getBounds(path);
            // Path bounds cover only the centreline, so they are grown by the radius to include
            // the stroke width and the blur.
            RectF expanded = GeometryUtils.expand(bounds, serializablePaint.getStrokeWithBlurRadius());
            return GeometryUtils.toOutRect(expanded);
        }

        @Override
        public Tap handleTap(final PointF point) {
            return new Tap() {
                @Override
                public Rect getExactBounds() {
                    // A square around the point whose half-side is the stroke-plus-blur radius.
                    return GeometryUtils.rectFromPoint(point, serializablePaint.getStrokeWithBlurRadius());
                }

                @Override
                public void apply(Canvas c) {
                    // drawPoint uses the paint's stroke width and cap, so the dot matches the
                    // stroke's thickness.
                    c.drawPoint(point.x, point.y, paint);
                }
            };
        }
    }

    class PainterBrush implements Painter{
        private BrushBuilder brushBuilder;

        public PainterBrush(SerializableBrushSettings brush, int color, float strokeWidth){
            // All drawing state lives in the BrushBuilder, built from the brush settings, colour
            // and stroke width.
            brushBuilder = new BrushBuilder(brush, color, strokeWidth);

        }

        @Override
        public Rect handle(DetectorEvent event) {
            return this.brushBuilder.buildBrush(event);
        }

        @Override
        public void update(Canvas canvas) {
            this.brushBuilder.draw(canvas);
        }

        @Override
        public Rect getExactBounds(){
            return GeometryUtils.toOutRect(brushBuilder.getExactBounds());
        }

        @Override
        public Tap handleTap(final PointF point) {
            return new Tap() {
                @Override
                public Rect getExactBounds() {
                    // A square with half-side equal to the stroke size: point (50,50) with size 10
                    // gives 40 to 60 on both axes.
                    return GeometryUtils.toOutRect(new RectF(point.x - brushBuilder.getStrokeSize(), point.y - brushBuilder.getStrokeSize(), point.x + brushBuilder.getStrokeSize(), point.y + brushBuilder.getStrokeSize()));
                }

                @Override
                public void apply(Canvas c) {
                    // The tap is drawn by the same builder as the strokes, so it uses the same
                    // brush settings.
                    brushBuilder.drawPoint(c, point);
                }
            };
        }
    }
}
