package com.fenlerel.msgs.editor.layers.actions;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.IdGenerator;

/**
 * Mainly serves as a composite object for action on a layer during an editing process, can be internal or external
 * eg: Stroke, Region, Image, Background shapes ... etc
 * <p/>
 * defines the required transformations needed
 */
public abstract class LayerAction implements Transformable {
    /**
     * Timestamp in milliseconds, set at construction and refreshed by markDirty on each setter
     * that changes geometry or content.
     */
    private long lastModified = System.currentTimeMillis();
    private String id = IdGenerator.generateID();
    private SerializableRegion clipper;
    private Matrix position;

    /**
     * Both arguments are stored as given, not copied; a null clipper means the action is not
     * clipped.
     */
    protected LayerAction(Matrix position, SerializableRegion clipper) {
        this.position = position;
        this.clipper = clipper;
    }

    public String getId() {
        return id;
    }

    public SerializableRegion getClipper() {
        return clipper;
    }

    public void setClipper(SerializableRegion clipper) {
        this.clipper = clipper;
        markDirty();
    }

    @Override
    public Matrix getPosition() {
        return position;
    }

    @Override
    public void setPosition(Matrix position) {
        // The matrix is kept by reference, so later changes to the caller's matrix move this
        // action without updating lastModified.
        this.position = position;
        markDirty();
    }

    /**
     * gets the absolute bounds of the action
     *
     * @return the bounds
     */
    @Override
    public abstract RectF getAbsoluteBounds();

    /**
     * gets the bounds after the transformations are applied
     *
     * @return the bounds path
     */
    public final Path getBounds() {
        // Maps the untransformed bounds through the position matrix, so the result is a path and
        // may be rotated or skewed rather than a rectangle.
        return MatrixUtils.transform(getAbsoluteBounds(), getPosition());
    }

    /**
     * marks this object as modified
     */
    protected void markDirty() {
        lastModified = System.currentTimeMillis();
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * defines is some actions or objects will be transformed or not
     *
     * @return false if the action can be transformed, true if it cannot be
     */
    @Override
    public boolean isTransformableLocked() {
        return false;
    }


    /**
     * Subclasses copy the position matrix, but may share other referenced objects with the
     * original.
     */
    public abstract LayerAction createCopy();
}
