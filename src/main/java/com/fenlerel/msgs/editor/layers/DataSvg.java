/*
 * SVG content used either as a sticker or as a frame. The data is its own Transformable, and its
 * position is the data-on-world matrix. Bounds come from the SVG document view box and are mapped
 * through that matrix for world bounds. It never needs normalizing, and cropping only re-places
 * it. computeSamePosition lets a different SVG take over the exact world quad of the current one.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.serialize.SerializableSvg;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.editor.rsc.ResourceType;

public class DataSvg extends Data implements Transformable {

    public enum DataType {
        sticker(ResourceType.stickers),
        frame(ResourceType.frames);

        ResourceType resourceType;

        private DataType(ResourceType resourceType) {
            this.resourceType = resourceType;
        }

        public ResourceType getResourceType() {
            return resourceType;
        }
    }

    private SerializableSvg svg;

    private final DataType  dataType;

    /**
     * Leaves svg null, so setSvg must be called before draw or either bounds method, since both
     * dereference it.
     */
    public DataSvg(DataType dataType) {
        this(null, dataType);
    }

    public DataSvg(SerializableSvg svg, DataType dataType) {
        super();
        this.svg = svg;
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public SerializableSvg getSvg() {
        return svg;
    }

    public void setSvg(SerializableSvg svg) {
        this.svg = svg;
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore bracket the matrix change, so the caller's canvas transform is back in
        // place after drawing.
        canvas.save();
        // Combines the data-on-world matrix with the canvas's current transform, so the SVG, drawn
        // in its own coordinates, lands at its world position.
        canvas.setMatrix(MatrixUtils.concat(getDataOnWorld(), canvas));
        svg.draw(canvas);
        canvas.restore();
    }

    @Override
    public Rect getWorldBounds() {
        // Maps the view box through dataOnWorld, and GeometryUtils.toOutRect turns the resulting
        // float rect into an integer Rect.
        return GeometryUtils.toOutRect(MatrixUtils.transformToRectF(getAbsoluteBounds(), getDataOnWorld()));
    }

    @Override
    public Transformable buildNewTransformable() {
        // No separate object is built; transforming this instance edits dataOnWorld through
        // setPosition.
        return this;
    }

    @Override
    public Data normalize(Rect max) {
        // Vector content has no resolution to fit, so the max rectangle is ignored.
        return this;
    }

    @Override
    public boolean needsNormalize(Rect max) {
        return false;
    }

    @Override
    public Data duplicate() {
        // Shares the same SerializableSvg object but copies the matrix. Moving the duplicate
        // leaves this one in place, and the duplicate gets a new id.
        DataSvg result = new DataSvg(getSvg(), getDataType());
        result.setDataOnWorld(new Matrix(getDataOnWorld()));
        return result;
    }

    @Override
    public Data crop(Rect cropOn, Matrix inCanvas) {
        // Mutates and returns this rather than a copy. The SVG is not clipped; only its placement
        // changes, by combining its matrix with inCanvas.
        setDataOnWorld(MatrixUtils.concat(getDataOnWorld(), inCanvas));
        return this;
    }

    @Override
    public RectF getAbsoluteBounds() {
        // Data-coordinate bounds are the SVG document view box.
        return svg.getSvg().getDocumentViewBox();
    }

    @Override
    public Matrix getPosition() {
        return getDataOnWorld();
    }

    @Override
    public void setPosition(Matrix position) {
        setDataOnWorld(position);
    }

    /**
     * Builds the matrix that maps svg2's four bounds corners onto the current svg's corners in
     * world space, stretching if the aspect ratios differ. For example, with old bounds 100x50 at
     * identity and new bounds 200x100, the result scales by 0.5.
     */
    public Matrix computeSamePosition(SerializableSvg svg2) {
        // Current svg bounds
        RectF oldBounds = svg.getAbsoluteBounds();

        // Current svg corners
        PointF[] oldCorners = GeometryUtils.getCorners(oldBounds);

        // Current svg corners on world
        PointF[] cornersOnWorld = MatrixUtils.transform(oldCorners, getDataOnWorld());

        // New svg bounds
        RectF newBounds = svg2.getAbsoluteBounds();

        // New svg corners
        PointF[] newCorners = GeometryUtils.getCorners(newBounds);

        // project New svg corners on current svg corners on world
        Matrix newSvgOnOldWorld = MatrixUtils.poly2poly(newCorners, cornersOnWorld);

        return newSvgOnOldWorld;
    }

    public static boolean isSticker(Layer layer) {
        return isSvg(layer, DataType.sticker);
    }

    public static boolean isFrame(Layer layer) {
        return isSvg(layer, DataType.frame);
    }

    private static boolean isSvg(Layer layer, DataType dataType) {
        // A null layer or non-svg data gives false instead of throwing.
        return layer != null && layer.getData().getAsDataSvg() != null
            && layer.getData().getAsDataSvg().getDataType() == dataType;
    }
}
