/*
 * Grows two rectangles from everything added: rectF, cleared by reset, and accumulatedF, which
 * reset leaves alone so it spans all adds since construction. Every add overload turns its input,
 * a detector's pointer, a point, a rect or a path's bounds, optionally expanded by growing, into a
 * RectF and ends in add(RectF), which unions it into both.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.transform.motion.DetectorEvent;

public class RectBuilder {
    private Region clip;
    private RectF rectF = new RectF();
    private RectF accumulatedF = new RectF();

    public RectBuilder() {

    }

    /**
     * Starts the accumulated rect from the given one, while the current rect still starts empty.
     */
    public RectBuilder(RectF accumulated) {
        accumulatedF = accumulated;
    }

    public RectBuilder(Rect accumulated) {
        this(new RectF(accumulated));
    }

    /**
     * Only the current rect is cleared; the accumulated one keeps growing.
     */
    public void reset() {
        rectF = new RectF();
    }

    public RectF getRectF() {
        return rectF;
    }

    public Rect getRect() {
        return GeometryUtils.toOutRect(rectF);
    }

    public Rect getAccumulated() {
        return GeometryUtils.toOutRect(getAccumulatedF());
    }

    public RectF getAccumulatedF() {
        return accumulatedF;
    }

    public Rect getRect(float growing) {
        return GeometryUtils.toOutRect(getRectF(growing));
    }

    public RectF getRectF(float growing) {
        return GeometryUtils.expand(getRectF(), growing);
    }

    public Rect getAccumulated(float growing) {
        return GeometryUtils.toOutRect(getAccumulatedF(growing));
    }

    public RectF getAccumulatedF(float growing) {
        return GeometryUtils.expand(getAccumulatedF(), growing);
    }

    public void add(final DetectorEvent detector) {
        add(detector.getPointer());
    }

    public void add(final DetectorEvent detector, float growing) {
        add(detector.getPointer(), growing);
    }

    public void add(final Point pointer) {
        add(new PointF(pointer));
    }

    public void add(final PointF pointer) {
        add(pointer, 0);
    }

    /**
     * The point becomes a rect through GeometryUtils.rectFromPoint with growing as its size
     * argument; the overload without a margin passes 0.
     */
    public void add(final PointF pointer, float growing) {
        add(GeometryUtils.rectFromPoint(pointer, growing));
    }

    public void add(final Rect r) {
        add(new RectF(r));
    }

    public void add(final Rect r, float growing) {
        add(new RectF(r), growing);
    }

    public void add(RectF r, float growing) {
        add(GeometryUtils.expand(r, growing));
    }

    public void add(Path path) {
        add(GeometryUtils.getBounds(path));
    }

    public void add(Path path, float growing) {
        add(GeometryUtils.getBounds(path), growing);
    }

    /**
     * Both rects take the union with r, so one input grows the current and the accumulated area
     * alike.
     */
    public void add(final RectF r) {
        rectF = GeometryUtils.union(r, rectF);
        accumulatedF = GeometryUtils.union(accumulatedF, r);
    }
}
