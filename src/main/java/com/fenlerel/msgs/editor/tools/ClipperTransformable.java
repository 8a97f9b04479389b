/*
 * Lets a selection region be moved as a Transformable. It keeps the region built at construction
 * plus a motion matrix, and applies the matrix only when asked. draw outlines the kept region's
 * bounds moved by the matrix. getConvertedClipper returns a transformed region built from the kept
 * one rather than transforming the kept one.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.DrawUtils;

public class ClipperTransformable extends CanvasDrawable implements Transformable {
    /**
     * Motion applied on top of original. It starts as identity, so an untouched clipper converts
     * back to its original shape.
     */
    private Matrix motion = new Matrix();
    private RectF bounds;
    private SerializableRegion original;

    public ClipperTransformable(SerializableRegion clipper) {
        motion = new Matrix();
        // Taken once from the given region and not moved with motion, so getAbsoluteBounds reports
        // the untransformed box.
        bounds = clipper.getOuterBounds();
        original = new SerializableRegion(clipper);
    }

    public SerializableRegion getConvertedClipper() {
        SerializableRegion r = new SerializableRegion(original);
        r.transform(motion);
        return r;
    }

    @Override
    public void draw(Canvas canvas, Path clipPath) {
        Path p = new Path(original.getBounds());
        p.transform(motion);
        canvas.drawPath(p, DrawUtils.getDashedInvertPaint());
    }

    @Override
    public Rect computeBounds(SerializableRegion clip) {
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public RectF getAbsoluteBounds() {
        return bounds;
    }

    @Override
    public Matrix getPosition() {
        return motion;
    }

    @Override
    public void setPosition(Matrix t) {
        motion = t;
    }

    @Override
    public boolean isTransformableLocked() {
        return false;
    }

    public Matrix getMotion() {
        return motion;
    }

    public RectF getBounds() {
        return bounds;
    }

    public SerializableRegion getOriginal() {
        return original;
    }
}
