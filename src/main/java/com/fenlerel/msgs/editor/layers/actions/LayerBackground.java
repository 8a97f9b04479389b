package com.fenlerel.msgs.editor.layers.actions;

import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.utils.MsgsLogger;

/**
 * defines a background image that can be added to a layer
 */
public class LayerBackground extends LayerAction {

    public static final MsgsLogger logger = MsgsLogger.get(LayerBackground.class);

    private SerializableResource resource;

    private PorterDuff.Mode mode = null;

    public LayerBackground() {
        // Leaves the resource null, so getAbsoluteBounds cannot be used until setResource is
        // called.
        super(new Matrix(), null);
    }

    public LayerBackground(Matrix matrix, SerializableRegion clipper, SerializableResource resource) {
        super(matrix, clipper);
        this.resource = resource;
    }

    public PorterDuff.Mode getMode() {
        return mode;
    }

    public void setMode(PorterDuff.Mode mode) {
        // Unlike the other setters this does not call markDirty, so changing the blend mode leaves
        // lastModified unchanged.
        this.mode = mode;
    }

    @Override
    public LayerAction createCopy() {
        // Only the matrix is copied; clipper and resource are shared with the original.
        LayerBackground background = new LayerBackground(new Matrix(getPosition()), getClipper(), getResource());
        background.setMode(this.getMode());
        return background;
    }

    public SerializableResource getResource() {
        return resource;
    }

    public void setResource(SerializableResource resource) {
        this.resource = resource;
        markDirty();
    }

    /**
     * gets the absolute bounds of the image, cannot be absolute since the image is independent from points,
     * but the resource can be used to retrieve this data
     *
     * @return the resource bounds
     */
    @Override
    public RectF getAbsoluteBounds() {
        SerializableResource rsc = getResource();
        // Throws NullPointerException when no resource has been set.
        return rsc.getBounds();
    }
}
