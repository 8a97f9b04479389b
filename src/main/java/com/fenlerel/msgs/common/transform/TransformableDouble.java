/*
 * Snapshots another Transformable's bounds and position, with the bounds passed through
 * GeometryUtils.expand by their own width and height. setPosition ignores its argument, so the
 * captured position never changes.
 */
package com.fenlerel.msgs.common.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;

public class TransformableDouble implements Transformable {
    private RectF bounds;
    private Matrix position;

    public TransformableDouble(Transformable transformable) {
        this.bounds = transformable.getAbsoluteBounds();
        this.position = transformable.getPosition();
        bounds = GeometryUtils.expand(bounds, bounds.width(), bounds.height());
    }

    @Override
    public RectF getAbsoluteBounds() {
        return bounds;
    }

    @Override
    public Matrix getPosition() {
        return position;
    }

    @Override
    public void setPosition(Matrix position) {
    }
}
