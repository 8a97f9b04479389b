/*
 * Smudges the working layer's pixels along a touch path. Start creates a Smudger over the
 * renderer's util bitmap and a PathCollector; moves add points and invalidate the swept area;
 * onPrepareForDraw takes the collected points and smudges the util bitmap; up copies the util
 * bitmap back into the layer. Start must run before move or up, since the collector and smudger
 * are created there.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.PathCollector;
import com.fenlerel.msgs.common.geometry.PointsUtil;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.Pixels;

import java.util.List;

public class ToolSmudge extends ToolAbstractDraw {
    private int size = 100;
    private int opacityPercent = 120;

    private PathCollector collector;
    private Smudger smudger;

    public ToolSmudge(Editor editor) {
        super(editor);
    }

    @Override
    protected void handleOnWorldStart(DetectorEvent e) {
        Bitmap bitmap = getRenderer().getUtil();
        smudger = new Smudger(bitmap, size, opacityPercent);
        collector = new PathCollector(e.getPointer(), 5);
        // Expanded by the radius because each point changes a circle of that radius.
        invalidateWorldRect(GeometryUtils.expand(collector.invalid(), smudger.radius));
    }

    @Override
    protected void handleOnWorldMove(DetectorEvent e) {
        collector.add(e.getPointer());
        invalidateWorldRect(new RectF(GeometryUtils.expand(collector.invalid(), smudger.radius)));
    }

    @Override
    protected void handleOnWorldUp(DetectorEvent e) {
        collector.add(e.getPointer());
        // Union with the layer's current bounds so pixels outside the stroke are kept when the
        // util bitmap is cropped.
        Rect bounds = GeometryUtils.union(GeometryUtils.expand(collector.invalid(), smudger.radius), getWorkingLayer().getData().getWorldBounds());
        getWorkingLayer().setData(Pixels.fromImage(getRenderer().getUtil(), bounds));
        invalidateEditor();
    }

    @Override
    public void onPrepareForDraw(Canvas utilCanvas, Data originalData) {
        // smudger is null until the first stroke starts, and points are drawn only once the
        // collector reports enough.
        if (smudger != null && collector.hasEnough()) {
            List<Point> nodes = collector.consume();
            smudger.drawArray(nodes);
        }
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getOpacityPercent() {
        return opacityPercent;
    }

    public void setOpacityPercent(int opacityPercent) {
        this.opacityPercent = opacityPercent;
    }

    public class Smudger {
        private int radius;

        private Bitmap bitmap;
        private Bitmap small;
        private Paint colorPaint;

        /**
         * small is a square of twice the size, so size 100 gives 200x200 with radius 100.
         */
        public Smudger(Bitmap bitmap, int size, int opacityPercent) {
            radius = size;
            this.bitmap = bitmap;
            small = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
            colorPaint = new Paint();
            // keeps the colours and halves the alpha of the smudged pixels
            float k = 0.5f;
            colorPaint.setColorFilter(
                new ColorMatrixColorFilter(
                        new float[]{
                                1, 0, 0, 0, 0,
                                0, 1, 0, 0, 0,
                                0, 0, 1, 0, 0,
                                0, 0, 0, k, 0,
                        }
                )
            );
        }

        /**
         * Each consecutive pair is one smudge step, so fewer than two points draw nothing and
         * return an empty rect. Each step adds the square around its end point, e.g. (50,60) with
         * radius 100 adds (-50,-40,150,160).
         */
        public Rect drawArray(List<Point> ps) {
            Rect updated = new Rect();
            for (int i = 1; i < ps.size(); ++i) {
                Point pt = ps.get(i);
                drawPoint(new PointF(ps.get(i - 1)), new PointF(pt));
                updated.union(new Rect(pt.x - radius, pt.y - radius,
                        pt.x + radius, pt.y + radius));
            }
            return updated;
        }

        public void drawPoint(PointF from, PointF to) {
            // Cleared so pixels from the previous step do not remain where the source is
            // transparent.
            small.eraseColor(Color.TRANSPARENT);
            Canvas c = new Canvas(small);
            // Copies the area around from into small, mapping from onto its centre (radius,
            // radius).
            c.drawBitmap(bitmap, MatrixUtils.poly2poly(new PointF[]{
                    from,
                    new PointF(radius, radius),
            }), new Paint());
            c = new Canvas(bitmap);
            // The clip keeps the copy inside a circle at to; colorPaint halves its alpha, so
            // colour under from is dragged partly onto to.
            c.clipPath(PointsUtil.circle(to, radius));
            c.drawBitmap(small, to.x - radius, to.y - radius, colorPaint);
        }
    }
}
