/*
 * Implements SvgCanvas by forwarding each call unchanged to a wrapped Android Canvas, either given
 * directly or built over a Bitmap. The nested SvgCanvasBorders subclass reuses that forwarding but
 * turns rendering into an outline view. Paths and text are stroked in red at one dp and the
 * caller's paint is ignored. Bitmaps, text on paths and background colour are dropped.
 */
package com.fenlerel.msgs.common.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializablePaint;

public class SvgCanvasImpl implements SvgCanvas {

    private Canvas canvas;

    public SvgCanvasImpl (Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The new Canvas draws into the given bitmap, which Canvas requires to be mutable.
     */
    public SvgCanvasImpl (Bitmap bitmap) {
        this (new Canvas (bitmap));
    }

    public void restore () {
        canvas.restore ();
    }

    public void save () {
        canvas.save ();
    }

    public Matrix getMatrix () {
        return canvas.getMatrix ();
    }

    public void setMatrix (Matrix matrix) {
        canvas.setMatrix (matrix);
    }

    public void concat (Matrix matrix) {
        canvas.concat (matrix);
    }

    public void translate (float x, float y) {
        canvas.translate (x, y);
    }

    public void saveLayerAlpha (RectF bounds, int alpha, int hasAlphaLayerSaveFlag) {
        canvas.saveLayerAlpha (bounds, alpha, hasAlphaLayerSaveFlag);
    }

    @Override
    public int getWidth() {
        return canvas.getWidth();
    }

    @Override
    public int getHeight() {
        return canvas.getHeight();
    }

    @Override
    public void clipRect(float left, float top, float right, float bottom) {
        canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public void clipPath(Path combinedPath) {
        canvas.clipPath(combinedPath);
    }

    @Override
    public void save(int matrixSaveFlag) {
        canvas.save(matrixSaveFlag);
    }

    @Override
    public void scale(float width, float height) {
        canvas.scale(width, height);
    }

    @Override
    public void drawPath(Path path, Paint fillPaint) {
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void drawBitmap(Bitmap maskedContent, int x, int y, Paint fillPaint) {
        canvas.drawBitmap(maskedContent, x, y, fillPaint);
    }

    @Override
    public void drawText(String text, float x, float y, Paint fillPaint) {
        canvas.drawText(text, x, y, fillPaint);
    }

    @Override
    public void drawTextOnPath(String text, Path path, float x, float y, Paint fillPaint) {
        canvas.drawTextOnPath(text, path, x, y, fillPaint);
    }

    @Override
    public void drawColor(int col) {
        canvas.drawColor(col);
    }

    /**
     * Lets subclasses reach the wrapped Canvas for calls that SvgCanvas does not cover.
     */
    protected Canvas getInnerCanvas() {
        return canvas;
    }

    public static class SvgCanvasBorders extends SvgCanvasImpl {
        /**
         * Shared outline paint, a red stroke one dp wide after dpToPx, used for every outlined
         * shape in place of the caller's paint.
         */
        Paint paint = SerializablePaint.stroke(Color.RED, GeometryUtils.dpToPx(1f)).getPaint();

        public SvgCanvasBorders(Bitmap bitmap) {
            this(new Canvas(bitmap));
        }

        public SvgCanvasBorders(Canvas canvas) {
            super(canvas);
        }

        @Override
        public void drawPath(Path path, Paint fillPaint) {
            // The path is baked into device coordinates and drawn under an identity matrix, so the
            // stroke stays one dp wide at any scale; under a 10x scale it would otherwise draw
            // 10dp wide. getMatrix returns a copy, so oldM survives setMatrix and restores the
            // transform afterwards.
            Matrix oldM = getMatrix();
            Path copy = new Path(path);
            copy.transform(oldM);

            setMatrix(new Matrix());
            super.drawPath(copy, paint);
            setMatrix(oldM);

        }

        @Override
        public void drawBitmap(Bitmap maskedContent, int x, int y, Paint fillPaint) {

        }

        @Override
        public void drawText(String text, float x, float y, Paint fillPaint) {
            // Glyph outlines are built with the caller's paint, so its font, size and alignment
            // still apply. They then go through the overridden drawPath to be outlined.
            Path path = new Path();
            fillPaint.getTextPath(text, 0, text.length(), x, y, path);
            drawPath(path, fillPaint);
        }

        @Override
        public void drawTextOnPath(String text, Path path, float x, float y, Paint fillPaint) {

        }

        @Override
        public void drawColor(int col) {

        }
    }
}
