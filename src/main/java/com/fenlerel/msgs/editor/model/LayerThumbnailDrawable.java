/*
 * A drawable that renders one layer as a thumbnail. It paints a faint white fill and a 1dp black
 * border over its bounds, then fits the layer's world bounds into those bounds inset by 4dp and
 * rasterizes the layer there. Its intrinsic size comes from the given Size, and alpha and color
 * filter calls are ignored.
 */
package com.fenlerel.msgs.editor.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.serialize.SerializablePaint;

public class LayerThumbnailDrawable extends Drawable{

    private Size size;
	private Layer layer;

    public LayerThumbnailDrawable(Layer layer, Size size) {
        this.layer = layer;
        this.size = size;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), SerializablePaint.fill(Color.argb(40, 255, 255, 255)).getPaint());
        canvas.drawRect(getBounds(), SerializablePaint.stroke(Color.BLACK, GeometryUtils.dpToPx(1)).getPaint());

        // findFit maps the layer's world bounds into the bounds shrunk by 4dp on each side, which
        // leaves a margin inside the border.
        Matrix worldText = GeometryUtils.findFit(layer.getWorldBounds(),new RectF(GeometryUtils.expand(getBounds(),-GeometryUtils.dpToPx(4))));

        // Save and restore bracket the matrix change, so later drawing on this canvas keeps its
        // original transform.
        canvas.save();
            // The fit matrix is combined with the canvas's current matrix, so the thumbnail lands
            // inside these bounds under whatever transform the canvas already has.
            canvas.setMatrix(MatrixUtils.concat(worldText, canvas.getMatrix()));
            new LayersRasterizer().drawLayerThumbnail(layer, canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return size.height();
    }
}
