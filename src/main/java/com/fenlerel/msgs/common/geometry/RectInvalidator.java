/*
 * Collects regions that need redrawing and asks a View to invalidate only their bounds. Each add
 * forwards to an internal RectBuilder and returns this, so calls can be chained. invalidate maps
 * the current rect through the zoom's position matrix when a zoom is set, converts it to an
 * integer Rect and passes its edges to View.invalidate; it clears nothing, so callers use reset to
 * start the next area.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.fenlerel.msgs.common.transform.TransformUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public class RectInvalidator {

    private View view;
    private RectBuilder rectBuilder = new RectBuilder();
    private Transformable zoom;

    public RectInvalidator(View view, Transformable zoom) {
        this.zoom = zoom;
        this.view = view;
    }

    public void invalidate() {
        RectF rect = rectBuilder.getRectF();
        // transformToRectF returns the bounds of the mapped outline, so a rotated zoom still
        // yields an axis-aligned area that covers it.
        if (zoom != null) rect = MatrixUtils.transformToRectF(rect, zoom.getPosition());
        Rect viewRect = GeometryUtils.toOutRect(rect);
        view.invalidate(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
    }

    public RectF getRectF() {
        return rectBuilder.getRectF();
    }

    public RectInvalidator add(Transformable transformable) {
        return add(transformable, 0);
    }

    public RectInvalidator add(Transformable transformable, float growing) {
        // Uses the transformable's bounds from TransformUtils, expanded by growing.
        return add(GeometryUtils.expand(TransformUtils.getBounds(transformable), growing));
    }

    public RectInvalidator add(final Path path, float growing) {
        rectBuilder.add(path, growing);
        return this;
    }

    public RectInvalidator add(final Path path) {
        rectBuilder.add(path);
        return this;
    }

    public RectInvalidator add(final RectF r) {
        rectBuilder.add(r);
        return this;
    }

    public RectInvalidator add(final Point pointer) {
        rectBuilder.add(pointer);
        return this;
    }

    public RectInvalidator add(final DetectorEvent detector, float growing) {
        rectBuilder.add(detector, growing);
        return this;
    }

    public RectInvalidator add(Rect rect) {
        rectBuilder.add(rect);
        return this;
    }

    public RectInvalidator add(final Rect r, float growing) {
        rectBuilder.add(new RectF(r), growing);
        return this;
    }

    public RectInvalidator add(final PointF pointer, float growing) {
        rectBuilder.add(pointer, growing);
        return this;
    }

    public RectInvalidator add(final DetectorEvent detector) {
        rectBuilder.add(detector);
        return this;
    }

    /**
     * Clears only the builder's current rect, which is all that invalidate reads.
     */
    public void reset() {
        rectBuilder.reset();
    }

    public RectInvalidator add(final PointF pointer) {
        rectBuilder.add(pointer);
        return this;
    }

    public RectInvalidator add(RectF rectF, float growing) {
        rectBuilder.add(rectF, growing);
        return this;
    }

    public RectInvalidator add(final Region region, float growing) {
        // Only the region's bounding box is used, so a non-rectangular region marks its whole box.
        return add(region.getBounds(), growing);
    }
}
