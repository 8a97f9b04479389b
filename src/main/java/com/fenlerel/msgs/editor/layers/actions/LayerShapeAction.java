/*
 * Describes a shape on a layer: a region gives the outline, two optional paints give fill and
 * outline, and the inherited clipper limits what shows. getAbsoluteBounds combines region, clipper
 * and outline width into one rectangle, which the base class then maps through the position
 * matrix.
 */
package com.fenlerel.msgs.editor.layers.actions;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;

/**
 * defines a background shape in a layer (rectangle, oval ....)
 */
public class LayerShapeAction extends LayerAction {

    private SerializableRegion region;

    private SerializablePaint fill;
    private SerializablePaint stroke;

    public LayerShapeAction() {
        super(new Matrix(), null);
    }

    public LayerShapeAction(Matrix position, SerializableRegion clipper, SerializableRegion region, SerializablePaint fill, SerializablePaint stroke) {
        super(position, clipper);
        this.region = region;
        this.fill = fill;
        this.stroke = stroke;
    }

    /**
     * builds the absolute bounds based on the borders of the shape of the absolute area of it's own clipper
     * @return the bounds after clipping completed
     */
    @Override
    public RectF getAbsoluteBounds() {

        // The shape outline is cut by the clipper outline when there is one, then widened by half
        // the outline paint's width because an outline is drawn centred on the edge.
        Path self = this.getRegion().getBounds();
        Path cpr = this.getClipper()==null? null : this.getClipper().getBounds();

        Path clipped = cpr == null? self : GeometryUtils.intersect(self, cpr);
        RectF clippedBounds = GeometryUtils.expand(GeometryUtils.getBounds(clipped), stroke == null ? 0 : this.getStroke().getStrokeWidth() / 2);
        RectF srcBounds = cpr == null? null : GeometryUtils.getBounds(cpr);

        // The widening can reach past the clipper, so the result is cut back to the clipper's
        // bounds; e.g. a 0..100 region with a 10-wide outline under a 0..50 clipper is clipped to
        // 0..50, widened to -5..55, then cut back to 0..50.
        if(srcBounds != null){
            clippedBounds.intersect(srcBounds);
        }

        return clippedBounds;
    }

    @Override
    public LayerAction createCopy() {
        // Only the position matrix is duplicated; the clipper, region and both paints are the same
        // objects as in the original.
        return new LayerShapeAction(new Matrix(getPosition()), getClipper(),  getRegion(), getFill(), getStroke());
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
}
