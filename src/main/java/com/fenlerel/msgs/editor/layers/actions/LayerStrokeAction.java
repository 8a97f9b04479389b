/*
 * Holds one brush stroke, a path plus the paint it is drawn with, placed by the inherited matrix
 * and optionally limited by the clipper. Its bounds are the path's bounds padded by the paint's
 * stroke width.
 */
package com.fenlerel.msgs.editor.layers.actions;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.serialize.SerializableRegion;

/**
 * encapsulates brush stroke data
 */
public class LayerStrokeAction extends LayerAction {

    private SerializablePaint paint;
    private SerializablePath stroke;

    public LayerStrokeAction(){
        super(new Matrix(), null);
    }
    public LayerStrokeAction(Matrix position, SerializableRegion clipper, SerializablePaint paint, SerializablePath stroke) {
        super(position, clipper);
        this.paint = paint;
        this.stroke = stroke;
    }

    @Override
    public LayerAction createCopy() {
        // The copy gets its own position matrix but shares the paint and path objects, so changing
        // those objects through one action changes the other.
        return new LayerStrokeAction(new Matrix(getPosition()), getClipper(), getPaint(), getStroke());
    }

    public SerializablePaint getPaint() {
        return paint;
    }

    public void setPaint(SerializablePaint paint) {
        this.paint = paint;
        markDirty();
    }

    public SerializablePath getStroke() {
        return stroke;
    }

    public void setStroke(SerializablePath stroke) {
        this.stroke = stroke;
        markDirty();
    }

    @Override
    public RectF getAbsoluteBounds() {
        SerializablePath stroke = this.getStroke();
        RectF bounds = stroke.getBounds();
        // Pads by the full stroke width, not half as the shape action does; paint and stroke must
        // both be set or this call fails.
        RectF rectF = GeometryUtils.expand(bounds, getPaint().getStrokeWidth());
        return rectF;
    }
}
