/*
 * Builds a bounding rectangle step by step: each add widens the running union, each clip
 * intersects it, and expand and transform reshape it. The getters return copies, so the builder
 * can keep being used. Until the first non-null add, result is null, and clip, expand and
 * transform do nothing. The Rect, Point, PointF and Path overloads convert to RectF and then
 * delegate to the RectF add or clip.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class YetAnotherRectBuilder {
    /**
     * A null result means nothing has been added yet, which is distinct from a zero-size rectangle
     * at the origin.
     */
    private RectF result = null;

    public RectF getAsRectF() {
        // Copies the result so callers cannot change the builder's state; an empty builder gives
        // an all-zero RectF.
        return result == null ? new RectF() : new RectF(result);
    }

    public Rect getAsRect() {
        return GeometryUtils.toOutRect(getAsRectF());
    }

    /**
     * The matrix is applied to a copy, and the builder itself stays untransformed.
     */
    public RectF getAsRectF(final Matrix matrix) {
        return MatrixUtils.transformToRectF(getAsRectF(), matrix);
    }

    public Rect getAsRect(final Matrix matrix) {
        return GeometryUtils.toOutRect(getAsRectF(matrix));
    }

    /**
     * Replaces the stored bounds with their mapping through the matrix, computed by MatrixUtils;
     * this is a no-op while empty.
     */
    public YetAnotherRectBuilder transform(final Matrix matrix) {
        if (result != null) {
            result = MatrixUtils.transformToRectF(this.result, matrix);
        }
        return this;
    }

    public YetAnotherRectBuilder add(RectF rectF) {
        if (rectF != null) {
            // The first rectangle is kept by reference, not copied, so a later clip, which calls
            // intersect in place, also changes the object the caller passed in. Later adds always
            // allocate a new union rectangle.
            result = result != null ?
                    new RectF(
                            Math.min(result.left, rectF.left),
                            Math.min(result.top, rectF.top),
                            Math.max(result.right, rectF.right),
                            Math.max(result.bottom, rectF.bottom)
                    ) : rectF;
        }
        return this;
    }

    public YetAnotherRectBuilder add(RectF rect, float expand) {
        // The incoming rectangle is passed through GeometryUtils.expand with the given amount
        // before it is merged, so the stored union is not expanded.
        return add(GeometryUtils.expand(rect, expand));
    }

    public YetAnotherRectBuilder clip(RectF rectF) {
        if (result != null) {
            // RectF.intersect leaves the rectangle unchanged when the two do not overlap, so
            // clipping to a disjoint area keeps the old bounds.
            result.intersect(rectF);
        }
        return this;
    }

    public YetAnotherRectBuilder clip(RectF rectF, float expand) {
        return clip(GeometryUtils.expand(rectF, expand));
    }


    private RectF toRectF(PointF point) {
        // A point becomes a zero-size rectangle, so merging it stretches the bounds to reach it.
        // Adding (5,7) to an empty builder and then (1,2) gives left 1, top 2, right 5, bottom 7.
        return new RectF(point.x, point.y, point.x, point.y);
    }

    private RectF toRectF(Point point) {
        return toRectF(new PointF(point));
    }

    private RectF toRectF(Path path) {
        return GeometryUtils.getBounds(path);
    }

    private RectF toRectF(Rect rect) {
        return new RectF(rect);
    }

    public YetAnotherRectBuilder add(Rect item) {
        return add(toRectF(item));
    }

    public YetAnotherRectBuilder add(Rect item, float expand) {
        return add(toRectF(item), expand);
    }

    public YetAnotherRectBuilder clip(Rect item) {
        return clip(toRectF(item));
    }

    public YetAnotherRectBuilder clip(Rect item, float expand) {
        return clip(toRectF(item), expand);
    }

    public YetAnotherRectBuilder add(Point item) {
        return add(toRectF(item));
    }

    public YetAnotherRectBuilder add(Point item, float expand) {
        return add(toRectF(item), expand);
    }

    public YetAnotherRectBuilder clip(Point item) {
        return clip(toRectF(item));
    }

    public YetAnotherRectBuilder clip(Point item, float expand) {
        return clip(toRectF(item), expand);
    }

    public YetAnotherRectBuilder add(PointF item) {
        return add(toRectF(item));
    }

    public YetAnotherRectBuilder add(PointF item, float expand) {
        return add(toRectF(item), expand);
    }

    public YetAnotherRectBuilder clip(PointF item) {
        return clip(toRectF(item));
    }

    public YetAnotherRectBuilder clip(PointF item, float expand) {
        return clip(toRectF(item), expand);
    }

    public YetAnotherRectBuilder expand(float d) {
        // An empty builder stays empty, because there are no bounds to grow.
        result = result == null ? null : GeometryUtils.expand(result, d);
        return this;
    }

    public YetAnotherRectBuilder add(Path item) {
        return add(toRectF(item));
    }

    public YetAnotherRectBuilder add(Path item, float expand) {
        return add(toRectF(item), expand);
    }

    public YetAnotherRectBuilder clip(Path item) {
        return clip(toRectF(item));
    }

    public YetAnotherRectBuilder clip(Path item, float expand) {
        return clip(toRectF(item), expand);
    }
}
