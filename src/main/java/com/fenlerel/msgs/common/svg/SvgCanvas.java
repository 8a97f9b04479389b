/*
 * Abstracts the drawing calls an SVG renderer makes, mirroring android.graphics.Canvas methods of
 * the same names and parameters. Rendering can therefore target a real canvas or a substitute that
 * alters or drops some calls, while receiving the same sequence of save, transform, clip and draw
 * calls a Canvas would.
 */
package com.fenlerel.msgs.common.svg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public interface SvgCanvas {


    void restore ();

    void save ();

    Matrix getMatrix ();

    void setMatrix (Matrix matrix);

    void concat (Matrix matrix);

    void translate (float dx, float dy);

    void saveLayerAlpha (RectF bounds, int alpha, int hasAlphaLayerSaveFlag);

    int getWidth();

    int getHeight();

    void clipRect (float left, float top, float right, float bottom);

    void clipPath (Path combinedPath);

    void save (int matrixSaveFlag);

    void scale (float width, float height);

    void drawPath (Path path, Paint fillPaint);

    void drawBitmap (Bitmap maskedContent, int x, int y, Paint fillPaint);

    void drawText (String text, float x, float y, Paint fillPaint);

    void drawTextOnPath (String reverse, Path pathInverseY, float startOffset, float dy, Paint fillPaint);

    void drawColor (int col);
}
