/*
 * Maps rectangles, paths and points between a Transformable's local space and the space its
 * position matrix maps into, built on MatrixUtils. The transformTo methods combine their matrices
 * with MatrixUtils.concat and apply the result. The invertTo methods invert the matrices with
 * MatrixUtils.invert and reuse the matching transformTo method. Their RectF and Rect results are
 * bounding boxes of the transformed outline, while their Path results keep the exact outline.
 */
package com.fenlerel.msgs.common.transform;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;

public class TransformUtils {
    public static RectF getBounds(Transformable transformable) {
        // Returns an axis-aligned RectF, so any rotation is lost; getPath returns the outline as a
        // Path instead.
        return MatrixUtils.transformToRectF(transformable.getAbsoluteBounds(), transformable.getPosition());
    }

    public static Path getPath(Transformable transformable) {
        return MatrixUtils.transform(transformable.getAbsoluteBounds(), transformable.getPosition());
    }

    public static boolean contains(Transformable transformable, final PointF pt) {
        Matrix mtrx = transformable.getPosition();
        // The point is moved into local space rather than the bounds being moved out, so the test
        // stays exact for rotated or skewed items.
        final PointF localPt = MatrixUtils.invert(pt, mtrx);
        RectF bounds = transformable.getAbsoluteBounds();
        return bounds.contains(localPt.x, localPt.y);
    }

    public static Path transformToPath(Path path, Matrix... matrices)
    {
        // Works on a copy so the caller's path is left unchanged.
        final Path src = new Path(path);
        final Matrix mtrx = MatrixUtils.concat(matrices);
        src.transform(mtrx);
        return src;
    }

    public static Path transformToPath(RectF rectF, Matrix... matrices)
    {
        final Matrix mtrx = MatrixUtils.concat(matrices);
        final Path path = MatrixUtils.transform(rectF, mtrx);
        return path;
    }

    public static Path transformToPath(Rect rect, Matrix... matrices)
    {
        return transformToPath(new RectF(rect), matrices);
    }

    public static RectF transformToRectF(RectF rectF, Matrix... matrices)
    {
        final Path path = transformToPath(rectF, matrices);
        final RectF result = new RectF();
        // Takes the bounds of the transformed outline: a 0,0,10,10 rect under a 45° rotation about
        // the origin gives about -7.07,0,7.07,14.14.
        path.computeBounds(result, true);
        return result;
    }

    public static RectF transformToRectF(Rect rect, Matrix... matrices)
    {
        return transformToRectF(new RectF(rect), matrices);
    }

    public static Rect transformToRect(RectF rectF, Matrix... matrices)
    {
        // The RectF box is turned into an integer Rect by GeometryUtils.toOutRect.
        return GeometryUtils.toOutRect(transformToRectF(rectF, matrices));
    }

    public static Rect transformToRect(Rect rect, Matrix... matrices)
    {
        return GeometryUtils.toOutRect(transformToRectF(new RectF(rect), matrices));
    }

    public static Path invertToPath(Path path, Matrix... matrices) {
        // Inverting first and then reusing the forward method keeps a single code path, so these
        // results map shapes back through the given matrices.
        return transformToPath(path, MatrixUtils.invert(matrices));
    }

    public static Path invertToPath(RectF rectF, Matrix... matrices) {
        return transformToPath(rectF, MatrixUtils.invert(matrices));
    }

    public static Path invertToPath(Rect rect, Matrix... matrices) {
        return transformToPath(rect, MatrixUtils.invert(matrices));
    }

    public static RectF invertToRectF(RectF rectF, Matrix... matrices) {
        return transformToRectF(rectF, MatrixUtils.invert(matrices));
    }

    public static RectF invertToRectF(Rect rectF, Matrix... matrices) {
        return transformToRectF(rectF, MatrixUtils.invert(matrices));
    }

    public static Rect invertToRect(RectF rectF, Matrix... matrices) {
        return transformToRect(rectF, MatrixUtils.invert(matrices));
    }

    public static Rect invertToRect(Rect rect, Matrix... matrices) {
        return transformToRect(rect, MatrixUtils.invert(matrices));
    }
}
