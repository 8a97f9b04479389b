/*
 * Wraps an SVG as an Android Drawable that renders the document into a square of SIZE pixels
 * centred on the drawable's bounds, whatever the bounds' size. Alpha and colour filters are
 * ignored. The intrinsic size reported is GeometryUtils.ICON_SIZE rather than SIZE.
 */
package com.fenlerel.msgs.common.svg;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;

public class SvgDrawable extends Drawable {
    private SVG svg;

    final public int SIZE = GeometryUtils.dpToPx(20);

    public SvgDrawable(SVG svg) {
        this.svg = svg;
    }


    @Override
    public void draw(Canvas canvas) {

        // SIZE / 2 is integer division, so an odd SIZE of 41 gives a half of 20 and a 40-pixel
        // square.
        Matrix matrix = MatrixUtils.poly2poly(svg.getDocumentViewBox(), new RectF(getBounds().centerX() - SIZE / 2, getBounds().centerY() - SIZE / 2, getBounds().centerX() + SIZE / 2, getBounds().centerY() + SIZE / 2));

        // save and restore keep the matrix change from leaking into later drawing on the caller's
        // canvas.
        canvas.save();
        canvas.setMatrix(MatrixUtils.concat(matrix, canvas));
        svg.renderToCanvas(new SvgCanvasImpl (canvas), svg.getDocumentViewBox());
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return GeometryUtils.ICON_SIZE;
    }

    @Override
    public int getIntrinsicHeight() {
        return GeometryUtils.ICON_SIZE;
    }
}
