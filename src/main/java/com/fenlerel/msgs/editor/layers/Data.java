/*
 * Abstract drawable layer content of four kinds: pixels, shape, text or svg. Each instance carries
 * an id, a last-modified time and a matrix that places its data coordinates in world coordinates.
 * Subclasses draw through that matrix, report bounds, and produce normalized, cropped or
 * duplicated variants. The getAs helpers give typed access without casts at call sites.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.UUID;

public abstract class Data {

    public enum Type {
        pixels,
        shape,
        text,
        svg
    }

    public static final MsgsLogger logger = MsgsLogger.get(Data.class);

    /**
     * Random UUID per instance. DataSvg.duplicate does not copy it, so its duplicates get a fresh
     * id.
     */
    private String id                     = UUID.randomUUID().toString();

    /**
     * Set at construction and refreshed by markDirty, so comparing values shows whether the data
     * changed since a given moment.
     */
    private long lastModified             = System.currentTimeMillis();

    /**
     * Starts as identity. setDataOnWorld keeps the passed reference and getDataOnWorld returns the
     * live object, so mutating either Matrix moves this data.
     */
    private Matrix dataOnWorld            = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract Rect getWorldBounds();

    public abstract RectF getAbsoluteBounds();

    public abstract Data normalize(Rect max);

    public abstract boolean needsNormalize(Rect max);

    public abstract Data duplicate();

    public void release() {
    }

    public abstract Data crop(Rect cropOn, Matrix inCanvas);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Matrix getDataOnWorld() {
        return dataOnWorld;
    }

    public void setDataOnWorld(Matrix dataOnWorld) {
        this.dataOnWorld = dataOnWorld;
    }

    /**
     * Converts the integer world bounds to floats with no growth, consistent with
     * getDataBoundsExpand returning 0 here.
     */
    public RectF getWorldBoundsExpanded() {
        RectF result = new RectF(getWorldBounds());
        return result;
    }

    public float getDataBoundsExpand() {
        return 0;
    }

    /**
     * The inverse is recomputed from the current dataOnWorld on every call rather than cached.
     */
    public Matrix getWorldOnData() {
        return MatrixUtils.invert(getDataOnWorld());
    }

    public void markDirty() {
        setLastModified(System.currentTimeMillis());
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Each of these four helpers returns this typed as the subclass, or null when the data is
     * another kind.
     */
    public DataSvg getAsDataSvg() {
        return this instanceof DataSvg ? (DataSvg) this : null;
    }

    public Pixels getAsDataPixels() {
        return this instanceof Pixels ? (Pixels) this : null;
    }

    public Shape getAsDataShape() {
        return this instanceof Shape ? (Shape) this : null;
    }

    public Text getAsDataText() {
        return this instanceof Text ? (Text) this : null;
    }

    public abstract Transformable buildNewTransformable();
}
