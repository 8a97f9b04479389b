/*
 * Vector layer content: a region of paths in data coordinates, placed in the world by the
 * inherited dataOnWorld matrix and painted with optional fill, stroke, gradients, textures and
 * shadow. The bounds methods grow the path box to make room for stroke and shadow. draw composes
 * dataOnWorld onto the canvas and then hands the region's path to DrawUtils. ShapeMover moves a
 * shape by rewriting its region from a snapshot, leaving the matrix alone, so each drag step
 * starts from the same geometry. Only the region, fill and stroke setters call markDirty.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.draw.DrawUtils;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.geometry.YetAnotherRectBuilder;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.serialize.SerializableShadow;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.common.transform.Mover;
import com.fenlerel.msgs.common.transform.Transformable;

public class Shape extends Data {

    private SerializableRegion region;
    private SerializablePaint fill = null;
    private SerializablePaint stroke = null;
    private SerializableShadow shadow = null;
    private SerializableGradient fillGradient;
    private SerializableGradient strokeGradient;
    private Texture fillTex;
    private Texture strokeTex;

    public Shape() {
    }

    public Shape(final SerializableRegion region) {
        this.region = region;
    }

    /**
     * Combines into a new region built from the current one and installs it through setRegion,
     * which marks the shape dirty.
     */
    public Shape add(SerializablePath path, Region.Op op) {
        SerializableRegion res = new SerializableRegion(region);
        res.add(op, path);
        setRegion(res);
        return this;
    }

    public SerializableRegion getRegion() {
        return region;
    }

    public void setRegion(SerializableRegion region) {
        this.region = region;
        markDirty();
    }

    public SerializablePaint getFill() {
        return fill;
    }

    public void setFill(SerializablePaint fill) {
        this.fill = fill;
        markDirty();
    }

    public SerializablePaint getStroke() {
        return stroke;
    }

    public void setStroke(SerializablePaint stroke) {
        this.stroke = stroke;
        markDirty();
    }

    public SerializableShadow getShadow() {
        return shadow;
    }

    public void setShadow(SerializableShadow shadow) {
        this.shadow = shadow;
    }

    public SerializableGradient getFillGradient() {
        return fillGradient;
    }

    public void setFillGradient(SerializableGradient fillGradient) {
        this.fillGradient = fillGradient;
    }

    public SerializableGradient getStrokeGradient() {
        return strokeGradient;
    }

    public void setStrokeGradient(SerializableGradient strokeGradient) {
        this.strokeGradient = strokeGradient;
    }

    public Texture getFillTex() {
        return fillTex;
    }

    public void setFillTex(Texture fillTex) {
        this.fillTex = fillTex;
    }

    public Texture getStrokeTex() {
        return strokeTex;
    }

    public void setStrokeTex(Texture strokeTex) {
        this.strokeTex = strokeTex;
    }

    @Override
    public Rect getWorldBounds() {
        // The outer box is rounded outward, then grown by half the stroke width, since a stroke
        // straddles the path. A 6 px stroke adds 3 px on each side.
        Rect bounds = GeometryUtils.toOutRect(region.getOuterBounds());
        bounds = GeometryUtils.expand(bounds, getStroke() == null ? 0 : getStroke().getStrokeWidth() / 2f);
        if (shadow != null) {
            bounds = shadow.expandBounds(bounds);
        }
        // The expanded local box goes through dataOnWorld and is rounded outward again to whole
        // world pixels.
        return GeometryUtils.toOutRect(MatrixUtils.transformToRectF(new RectF(bounds), getDataOnWorld()));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The canvas state saved above is restored after drawing, so the composed matrix does not
        // leak into later drawing.
        canvas.setMatrix(MatrixUtils.concat(getDataOnWorld(), canvas));
        DrawUtils.drawPath(canvas, getRegion().getBounds(),
                getFill(), getFillGradient(), getFillTex(),
                getStroke(), getStrokeGradient(), getStrokeTex(),
                getShadow());
        canvas.restore();
    }

    @Override
    public RectF getAbsoluteBounds() {
        return GeometryUtils.getBounds(getRegion().getBounds());
    }

    @Override
    public Transformable buildNewTransformable() {
        return new ShapeMover(this);
    }

    /**
     * Vector content never needs normalizing, so the same instance is returned.
     */
    @Override
    public Shape normalize(Rect maxBounds) {
        return this;
    }

    @Override
    public boolean needsNormalize(Rect maxBounds) {
        return false;
    }

    @Override
    public Data duplicate() {
        // Each paint, gradient, texture, region, shadow and the matrix gets its own copy, so
        // editing or moving the duplicate does not change this shape.
        Shape shape = new Shape();
        shape.setFillGradient(fillGradient == null ? null : fillGradient.createCopy());
        shape.setStrokeGradient(strokeGradient == null ? null : strokeGradient.createCopy());
        shape.setFillTex(fillTex == null ? null : fillTex.createCopy());
        shape.setStrokeTex(strokeTex == null ? null : strokeTex.createCopy());
        shape.setFill(fill == null ? null : new SerializablePaint(fill));
        shape.setStroke(stroke == null ? null : new SerializablePaint(stroke));
        shape.setRegion(region == null ? null : new SerializableRegion(region));
        shape.setShadow(shadow != null ? new SerializableShadow(shadow) : null);
        shape.setDataOnWorld(new Matrix(getDataOnWorld()));
        return shape;
    }

    @Override
    public Data crop(Rect projectBounds, Matrix translate) {
        // Only the placement changes; projectBounds is not used, so the path is never clipped to
        // the canvas.
        setDataOnWorld(MatrixUtils.concat(getDataOnWorld(), translate));
        return this;
    }

    @Override
    public RectF getWorldBoundsExpanded() {
        // Stays in data coordinates, with no dataOnWorld applied. The shadow copy of the path is
        // grown by the shadow radius and offset by dx, dy before the path itself is added. The
        // stroke adds its full width here, where getWorldBounds adds half.
        Path path = region.getBounds();

        YetAnotherRectBuilder builder = new YetAnotherRectBuilder();
        if (shadow != null) {
            builder.add(path);
            builder.expand(shadow.getRadius());
            builder.transform(MatrixUtils.poly2poly(
                    new float[]{0, 0, shadow.getDx(), shadow.getDy()}));
        }
        builder.add(path);
        if (stroke != null) {
            builder.expand(stroke.getStrokeWidth());
        }
        RectF rectF = builder.getAsRectF();
        return rectF;
    }

    /**
     * Needs no commit step, because every setPosition writes straight into the shape.
     */
    private static class ShapeMover implements Mover {
        private Matrix motion = new Matrix();
        private SerializableRegion original;
        private Matrix dataOnWorld;
        private Shape shape;

        private ShapeMover(Shape shape) {
            this.shape = shape;
            // The region is copied at construction; every later position is applied to this
            // snapshot, so drag steps do not add up.
            this.original = new SerializableRegion(shape.getRegion());
            this.dataOnWorld = shape.getDataOnWorld();
        }

        @Override
        public RectF getAbsoluteBounds() {
            return original.getOuterBounds();
        }

        @Override
        public Matrix getPosition() {
            return MatrixUtils.concat(motion, dataOnWorld);
        }

        @Override
        public void setPosition(Matrix matrix) {
            // The motion is the requested matrix relative to the placement captured at
            // construction. getPosition composes it with that placement again, so it returns the
            // matrix last passed here.
            motion = MatrixUtils.concat(matrix, MatrixUtils.invert(dataOnWorld));
            shape.setRegion(new SerializableRegion(original, motion));
        }

        @Override
        public boolean requiresCommit() {
            return false;
        }

        @Override
        public void commit(Size imageSize) {
            //nothing
        }

        @Override
        public void rollback() {
            //nothing
        }
    }
}
