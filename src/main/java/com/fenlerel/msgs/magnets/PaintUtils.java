/*
 * Builds the Paint objects and arrow Path shapes used to draw transformation feedback. The public
 * paints XOR their strokes against white so they invert what lies beneath them, while the private
 * helpers make plain colored strokes. Arrow shapes start from a unit arrow along the x axis and
 * are mapped onto target points with poly2poly matrices.
 */
package com.fenlerel.msgs.magnets;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelXorXfermode;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;

public class PaintUtils {

    public static Paint getInvertPaint() {
        int sw = GeometryUtils.dpToPx(2);
        return getInvertPaint(sw);
    }

    public static Paint getInvertPaint(int sw) {
        Paint p = new Paint();
        p.setXfermode(new PixelXorXfermode(Color.WHITE));
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(sw);
        return p;
    }

    public static Paint getTransformablePaint() {
        return getInvertPaint(GeometryUtils.dpToPx(1));
    }

    /**
     * The same one-dp XOR stroke as transformable outlines, dashed 5 dp on and 5 dp off.
     */
    public static Paint getFeedbackPaint() {

        Paint p = getInvertPaint(GeometryUtils.dpToPx(1));
        p.setPathEffect(new DashPathEffect(new float[] {
                GeometryUtils.dpToPx(5), GeometryUtils.dpToPx(5)
        }, 0));
        return p;

    }

    private static Paint getStroke(int color) {
        return getStroke(color, 1);
    }

    private static Paint getDashedStroke(int color, int width) {
        Paint p = getStroke(color, width);
        p.setPathEffect(new DashPathEffect(new float[] {
                GeometryUtils.dpToPx(5), GeometryUtils.dpToPx(5)
        }, 0));
        return p;
    }

    private static Paint getDashedStroke(int color) {
        return getDashedStroke(color, 1);
    }

    /**
     * Round caps and joins, antialiased; width is in raw pixels, not dp.
     */
    private static Paint getStroke(int color, int width) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Unit arrow from (0,0) to (1,0). The first half traces (0,0), (0,0.25), (0.5,0.25),
     * (0.5,0.5), (1,0). A copy mirrored across the x axis gives the other half: (0,1) maps to
     * (0,-1) while (0,0) and (1,0) stay put.
     */
    public static Path arrow() {
        Path path = new Path();
        path.moveTo(0, 0);
        path.rLineTo(0, 0.25f);
        path.rLineTo(0.5f, 0);
        path.rLineTo(0, 0.25f);
        path.rLineTo(0.5f, -0.5f);
        Matrix matrix = MatrixUtils.poly2poly(new PointF[] {
                new PointF(0, 0), new PointF(0, 1), new PointF(1, 0), new PointF(0, 0), new PointF(0, -1), new PointF(1, 0)
        });
        Path p2 = new Path(path);
        p2.transform(matrix);
        Path np = new Path();
        np.addPath(path);
        np.addPath(p2);
        return np;
    }

    /**
     * Maps the unit arrow so its tail lands on src and its tip on dst, scaling it to their
     * distance.
     */
    public static Path arrow(PointF src, PointF dst) {
        Path arrow = arrow();
        Matrix map = MatrixUtils.poly2poly(new PointF[] { new PointF(0, 0), new PointF(1, 0), src, dst });
        arrow.transform(map);
        return arrow;
    }

    /**
     * Four arrows from the side midpoints of a square of half-size ds to those of a square of
     * half-size dd, both centered on p; with dd larger than ds they point outward. getMiddles must
     * return four points in the same order for both squares.
     */
    public static Path fourArrows(PointF p, int ds, int dd) {
        RectF dstRect = new RectF(p.x - dd, p.y - dd, p.x + dd, p.y + dd);
        PointF[] dstArrs = GeometryUtils.getMiddles(dstRect);

        RectF srcRect = new RectF(p.x - ds, p.y - ds, p.x + ds, p.y + ds);
        PointF[] srcArrs = GeometryUtils.getMiddles(srcRect);

        Path fourArrows = new Path();
        for (int i = 0; i < 4; i++) {
            fourArrows.addPath(arrow(srcArrs[i], dstArrs[i]));
        }
        return fourArrows;
    }

    /**
     * Two arrows on the line through both pointers, centered on pointer1. In the frame where
     * pointer1 is the origin and pointer2 lies on the x axis, they run from plus and minus
     * distanceDst to plus and minus distanceSrc, then the inverse of norm maps them back. Example:
     * distanceDst 40 and distanceSrc 20 gives two arrows pointing toward pointer1 from either
     * side.
     */
    public static Path twoArrows(PointF pointer1, PointF pointer2, int distanceDst, int distanceSrc) {
        PointF[] src1 = new PointF[] {
                pointer1, pointer2, new PointF(0, 0),
                new PointF(GeometryUtils.distance(pointer1, pointer2), 0)
        };
        Matrix norm = MatrixUtils.poly2poly(src1);

        Path path = GeometryUtils.path(
                arrow(new PointF(distanceDst, 0), new PointF(distanceSrc, 0)),
                arrow(new PointF(-distanceDst, 0), new PointF(-distanceSrc, 0)));
        path.transform(MatrixUtils.invert(norm));
        return path;
    }

}
