/*
 * Drags a fixed template shape out between the touch-down point and the current point. Factory
 * methods build the template (unit square, unit circle, rounded square or text) and pair it with a
 * locker. handle records the origin on down. On every event it calls prototype, which fits a new
 * path built from the template into the rectangle spanned by the origin and the current point. The
 * locker is asked on every event, so a change in its state takes effect on the next move.
 */
package com.fenlerel.msgs.common.vector;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;

public class PathBuilderPrototype
        implements PathBuilder {
    private PathBuilderLocker locker;
    private SerializablePath prototypePath;
    private PointF origin;
    private RectF prototypeBounds;

    public PathBuilderPrototype(SerializablePath prototypePath, PathBuilderLocker locker) {
        this.prototypePath = prototypePath;
        prototypeBounds = prototypePath.getBounds();
        this.locker = locker;
    }

    @Override
    public SerializablePath handle(DetectorEvent event) {
        PointF target;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            target = new PointF(event.getX(), event.getY());
            origin = target;
        } else {
            target = new PointF(event.getX(), event.getY());
        }

        // A zero width or height yields null instead of a shape, and this includes the down event
        // itself.
        if (origin.x == target.x || origin.y == target.y) {
            return null;
        }

        return prototype(origin, target, prototypePath, locker.isLocked());
    }

    public static PathBuilder rect(PathBuilderLocker locker) {
        SerializablePath rectPath = new SerializablePath();
        rectPath.addRect(new RectF(0, 0, 1, 1), Path.Direction.CW);
        return new PathBuilderPrototype(rectPath, locker);
    }

    public static PathBuilder oval(PathBuilderLocker locker) {
        SerializablePath ovalPath = new SerializablePath();
        ovalPath.addCircle(0, 0, 1, Path.Direction.CW);
        return new PathBuilderPrototype(ovalPath, locker);
    }

    public static PathBuilder roundedRect(PathBuilderLocker locker) {
        SerializablePath roundedPath = new SerializablePath();
        // The template is scaled to the drag rectangle, so the 10-unit corner radius stays a tenth
        // of each side of the result.
        roundedPath.addRoundRect(new RectF(0, 0, 100, 100), 10, 10, Path.Direction.CW);
        return new PathBuilderPrototype(roundedPath, locker);
    }

    public static PathBuilder text(String text, float fontSize, PathBuilderLocker locker) {
        SerializablePath roundedPath = new SerializablePath();
        SerializablePaint p = new SerializablePaint();
        roundedPath.addText(text, 0, 0, p, (int) fontSize);
        return new PathBuilderPrototype(roundedPath, locker);
    }

    public static PathBuilder text(String text, PathBuilderLocker locker) {
        SerializablePath roundedPath = new SerializablePath();
        SerializablePaint p = new SerializablePaint();
        roundedPath.addText(text, 0, 0, p);
        return new PathBuilderPrototype(roundedPath, locker);
    }

    public static SerializablePath prototype(PointF origin, PointF target, SerializablePath prototype, boolean locked) {
        SerializablePath result = new SerializablePath(prototype);
        RectF bb = result.getBounds();

        PointF absmin;
        PointF absmax;
        if (locked) {
            // Locked mode makes a square whose side is the shorter of the two drag extents, grown
            // from the origin toward the target. For example, origin (10,10) and target (50,30)
            // give diff 20 and corner (30,30). Target (0,50) gives diff 10 and corner (0,20).
            float diff = Math.min(Math.abs(origin.x - target.x), Math.abs(origin.y - target.y));
            absmin = new PointF(origin.x, origin.y);
            absmax = new PointF(origin.x + (origin.x > target.x ? -diff : diff), origin.y + (origin.y > target.y ? -diff : diff));
        } else {
            absmin = new PointF(origin.x, origin.y);
            absmax = new PointF(target.x, target.y);
        }

        // absmin is always the origin, so dragging left or up gives a rectangle whose left exceeds
        // its right or whose top exceeds its bottom.
        Matrix m = MatrixUtils.poly2poly(bb, new RectF(absmin.x, absmin.y, absmax.x, absmax.y));
        result.transform(m);
        return result;
    }
}
