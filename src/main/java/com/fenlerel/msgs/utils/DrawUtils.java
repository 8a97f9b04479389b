/*
 * Draws on an Android Canvas for editing views. Paths and regions can be drawn in device pixels so
 * stroke widths ignore canvas zoom. XOR "invert" paints keep outlines visible on any background.
 * Other helpers draw a light grid background, a multi-level grid either as a tiled bitmap or as
 * vector passes that fade between two scales, and centred text. The zoom-independent helpers share
 * one sequence: read the canvas matrix, bake it into a copy of the geometry, draw under an
 * identity matrix, then restore. The two invert paints are shared static objects, so changing one
 * affects every caller.
 */
package com.fenlerel.msgs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelXorXfermode;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;

public class DrawUtils
{
    /**
     * Shared instances. getFillInvertPaint and buildClipperPaint copy invertPaint before changing
     * anything.
     */
    public static final Paint invertPaint = buildInvertPaint();
    /**
     * Must stay after invertPaint. Static initialisers run in textual order, and
     * buildDashedInvertPaint copies invertPaint, so swapping these lines would copy it before it
     * is assigned.
     */
    public static final Paint dashedInvertPaint = buildDashedInvertPaint();

    public static void drawNormal(Canvas canvas, Path path, Paint paint)
    {
        // An identity position, so only the canvas matrix is baked into the path.
        drawNormal(canvas, new Matrix(), path, paint);
    }

    public static void drawNormal(Canvas canvas, Matrix pos, Path path, Paint paint)
    {
        // Works on a copy so the caller's path keeps its coordinates.
        Path pathTemp = new Path(path);
        // The combined position and canvas matrix are baked into the coordinates. Drawn under
        // identity, the stroke width then stays in device pixels at any zoom.
        pathTemp.transform(MatrixUtils.concat(pos, canvas.getMatrix()));

        canvas.save();
        // save and restore bracket the identity matrix, so the caller's canvas transform returns
        // afterwards.
        canvas.setMatrix(new Matrix());
        canvas.drawPath(pathTemp, paint);
        canvas.restore();
    }

    public static void drawNormScale(Canvas canvas, DrawCallback drawCallback)
    {
        // Read before save and reset, so the callback receives the transform that was in effect.
        Matrix matrix = canvas.getMatrix();
        canvas.save();
        canvas.setMatrix(new Matrix());

        // The callback draws under identity and must apply the matrix it is given to place its
        // geometry itself.
        drawCallback.draw(canvas, matrix);

        canvas.restore();
    }

    public static void drawRegionNormScale(SerializableRegion clipper, Matrix position, Canvas canvas)
    {
        // A null region draws nothing.
        if (clipper == null)
            return;

        Matrix canvasMatrix = canvas.getMatrix();
        canvas.save();
        {
            canvas.setMatrix(new Matrix());

            // Copied so the caller's region is not transformed. position is applied first and then
            // the canvas matrix, mapping region coordinates to device pixels.
            SerializableRegion temp = new SerializableRegion(clipper);
            temp.transform(position);
            temp.transform(canvasMatrix);

            // Draws the path returned by getBounds, not a fill, as a dashed XOR outline.
            canvas.drawPath(temp.getBounds(), getDashedInvertPaint());
        }
        canvas.restore();
    }

    public static Paint alpha(int alpha)
    {
        return alpha(alpha, new Paint());
    }

    /**
     * Changes and returns the same paint rather than a copy.
     */
    public static Paint alpha(int alpha, Paint paint)
    {
        paint.setAlpha(alpha);
        return paint;
    }

    public static void drawBackground(Canvas canv)
    {
        drawBackground(canv, 255);
    }

    public static void drawBackground(Canvas canv, int alpha)
    {
        // White with light gray lines every 20 pixels, both at the given alpha.
        int w = Color.argb(alpha, 0xFF, 0xFF, 0xFF);
        int g = Color.argb(alpha, 0xE6, 0xE6, 0xE6);
        int dx = 20;
        int dy = 20;

        drawBackground(canv, w, g, dx, dy);
    }

    private static void drawBackground(Canvas canv, int w, int g, int dx, int dy)
    {
        Paint white = new Paint();
        white.setColor(w);
        // drawPaint covers the whole clip, so any earlier content is overwritten before the lines
        // are drawn.
        canv.drawPaint(white);

        Paint gray = new Paint();
        gray.setColor(g);

        // Example: a 100-pixel-wide canvas gets vertical lines at x = 0, 20, 40, 60 and 80.
        for (int x = 0; x < canv.getWidth(); x += dx)
            canv.drawLine(x, 0, x, canv.getHeight(), gray);

        for (int y = 0; y < canv.getHeight(); y += dx)
            canv.drawLine(0, y, canv.getWidth(), y, gray);
    }

    public static void drawPath(Canvas canvas, Matrix matrix, Path path, Paint paint)
    {
        // Unlike drawNormal, the matrix is applied on top of the canvas matrix, so stroke width
        // still scales with canvas zoom.
        Path pTemp = new Path(path);
        pTemp.transform(matrix);

        canvas.drawPath(pTemp, paint);
    }

    public static Paint buildClipperPaint()
    {
        Paint res = new Paint(getInvertPaint());

        // Tenths of a second since the epoch. offset % 10 shifts the dash phase by 0 to 9 pixels,
        // so paints built on successive redraws make the dashes appear to move.
        long offset = (System.currentTimeMillis() / 100L);

        res.setPathEffect(new DashPathEffect(new float[]{GeometryUtils.dpToPx(5), GeometryUtils.dpToPx(5)}, offset % 10));

        return res;
    }

    public static Paint getInvertPaint()
    {
        return invertPaint;
    }

    private static Paint buildInvertPaint()
    {
        Paint target = new Paint();
        // XOR with all bits set flips every pixel. Lines contrast with both light and dark
        // content, and drawing the same shape twice restores the pixels.
        target.setXfermode(new PixelXorXfermode(0xFFFFFFFF));
        target.setAntiAlias(true);
        target.setStyle(Paint.Style.STROKE);
        target.setStrokeWidth(GeometryUtils.dpToPx(2));

        return target;
    }

    public static Paint getFillInvertPaint()
    {
        // Copied because invertPaint is shared. Only the copy becomes a fill.
        Paint res = new Paint(getInvertPaint());
        res.setStyle(Paint.Style.FILL);

        return res;
    }

    public static Paint getDashedInvertPaint()
    {
        return dashedInvertPaint;
    }

    private static Paint buildDashedInvertPaint()
    {
        Paint res = new Paint(invertPaint);

        // 5 dp on and 5 dp off with a fixed phase of 0. Unlike buildClipperPaint, these dashes do
        // not move between frames.
        res.setPathEffect(new DashPathEffect(new float[]{GeometryUtils.dpToPx(5), GeometryUtils.dpToPx(5)}, 0.0f));

        return res;
    }

    public static Paint paint(Paint paint, ColorMatrix colorMatrix)
    {
        // Returns a filtered copy and leaves the given paint unchanged.
        Paint paint1 = new Paint(paint);
        paint1.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        return paint1;
    }

    /**
     * Builds a 16 by 16 cell tile, each cell quant pixels wide, with a line through the centre of
     * each cell row and column. Index 0 is black, indices 4, 8 and 12 are gray, and all others are
     * white. Tiled, this gives a black line every 16 cells and a gray one every 4. Example: quant
     * 10 gives a 160-pixel tile with the black line at 5 and gray lines at 45, 85 and 125.
     */
    public static Bitmap buildPattern(int quant, int black, int gray, int white)
    {
        int width = quant * 16;
        int height = quant * 16;

        Bitmap patternBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(patternBmp);
        int[] b = {0};
        int[] g = {4, 8, 12};
        int[] w = {1, 2, 3, 5, 6, 7, 9, 10, 11, 13, 14, 15};


        for (int i : b)
        {
            {
                // Each index draws one horizontal and one vertical line. The white lines are drawn
                // last, so they cover the black and gray lines where they cross.
                c.drawLine(0, i * quant + quant / 2, width, i * quant + quant / 2, SerializablePaint.stroke(black).getPaint());
                c.drawLine(i * quant + quant / 2, 0, i * quant + quant / 2, height, SerializablePaint.stroke(black).getPaint());
            }
        }

        for (int i : g)
        {
            {
                c.drawLine(0, i * quant + quant / 2, width, i * quant + quant / 2, SerializablePaint.stroke(gray).getPaint());
                c.drawLine(i * quant + quant / 2, 0, i * quant + quant / 2, height, SerializablePaint.stroke(gray).getPaint());
            }
        }

        for (int i : w)
        {
            {
                c.drawLine(0, i * quant + quant / 2, width, i * quant + quant / 2, SerializablePaint.stroke(white).getPaint());
                c.drawLine(i * quant + quant / 2, 0, i * quant + quant / 2, height, SerializablePaint.stroke(white).getPaint());
            }
        }

        return patternBmp;
    }

    public static void draw(Canvas canvas, Bitmap patternBmp, int alpha, Matrix lm)
    {
        // REPEAT tiles the bitmap in both directions, and lm places and scales the tiles on the
        // canvas.
        BitmapShader shader = new BitmapShader(patternBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shader.setLocalMatrix(lm);

        Paint patternPaint = new Paint();
        patternPaint.setShader(shader);
        patternPaint.setAlpha(alpha);
        // Fills the whole clip with the tiled pattern at the given alpha.
        canvas.drawPaint(patternPaint);
    }

    /**
     * Should draw pattern in canvas based on current position
     */
    public static void draw(Canvas canvas, RectF screen, Matrix drawPosition)
    {
        // Draws the grid twice, at factorBig and at half of it, and cross-fades the two by zoom.
        float scale = MatrixUtils.getScale(drawPosition);

        float factorBig = MatrixUtils.getFactor(scale, 2, 1);
        float factorSmall = factorBig / 2;

        float vb = factorBig * scale;
        // ab and as always add to 255. Example: vb = 1 gives 255 and 0, only the large grid. vb =
        // 2 gives 0 and 255, only the small grid. vb = 1.5 gives 127.5 each, cast down to 127.
        float ab = 255 * (2 - vb);
        float as = 255 - ab;

        // The pivot is 0 here, so both passes scale about the origin.
        pass(canvas, screen, MatrixUtils.preScale(drawPosition, factorBig, 0), (int)ab);

        pass(canvas, screen, MatrixUtils.preScale(drawPosition, factorSmall, 0), (int)as);
    }

    /**
     * Maps the screen rectangle back into grid space with the inverse position and snaps it
     * outward to multiples of 20. It then builds one line every 20 units there, each transformed
     * back to the screen, sorts them into black, gray and light gray groups, and draws each group
     * with one drawPath.
     */
    public static void pass(Canvas canvas, RectF scren, Matrix drawPosition, int alpha)
    {
        Path screenPath = new Path();
        screenPath.addRect(new RectF(scren), Path.Direction.CW);

        screenPath.transform(MatrixUtils.invert(drawPosition));

        RectF realScreen = new RectF();
        screenPath.computeBounds(realScreen, true);

        final int delta = 20;

        // Example: bounds with left -37 and right 95 become -40 and 100, so lines still reach past
        // both screen edges.
        realScreen.left = (float)Math.floor(realScreen.left / delta) * delta;
        realScreen.top = (float)Math.floor(realScreen.top / delta) * delta;
        realScreen.right = (float)Math.ceil(realScreen.right / delta) * delta;
        realScreen.bottom = (float)Math.ceil(realScreen.bottom / delta) * delta;

        Path black = new Path();
        Path gray = new Path();
        Path white = new Path();

        // The cast runs before the division, and left is already a multiple of 20, so the starting
        // index is exact. For example, -40 gives -2.
        int from = (int)realScreen.left / delta;

        for (int i = from; i < realScreen.right / delta; i++)
        {
            Path line = new Path();
            line.moveTo(i * delta, realScreen.top);
            line.lineTo(i * delta, realScreen.bottom);

            // Transformed one line at a time into screen space, so the canvas draws them without
            // further scaling and strokes stay thin at any zoom.
            line.transform(drawPosition);

            // Java's % gives 0 for negative multiples too, such as -16 and -8, so lines on both
            // sides of the origin get the same colours.
            if (i % 16 == 0)
                black.addPath(line);
            else if (i % 4 == 0)
                gray.addPath(line);
            else
                white.addPath(line);
        }

        from = (int)realScreen.top / delta;

        for (int i = from; i < realScreen.bottom / delta; i++)
        {
            Path line = new Path();
            line.moveTo(realScreen.left, i * delta);
            line.lineTo(realScreen.right, i * delta);

            line.transform(drawPosition);

            if (i % 16 == 0)
                black.addPath(line);
            else if (i % 4 == 0)
                gray.addPath(line);
            else
                white.addPath(line);
        }
        Paint paintBlack = SerializablePaint.stroke(Color.BLACK, 0.5f).getPaint();
        Paint paintGray = SerializablePaint.stroke(Color.GRAY, 0.5f).getPaint();
        Paint paintWhite = SerializablePaint.stroke(Color.LTGRAY, 0.5f).getPaint();

        // Set after the paints are built so the pass alpha overrides the colours' own alpha.
        paintBlack.setAlpha(alpha);
        paintGray.setAlpha(alpha);
        paintWhite.setAlpha(alpha);

        canvas.drawPath(black, paintBlack);
        canvas.drawPath(gray, paintGray);
        canvas.drawPath(white, paintWhite);
    }

    public static Bitmap text(int width, int height, float textSize, int color, int textColor, String text)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the new bitmap with the background colour before the text is centred over its full
        // area.
        bitmap.eraseColor(color);

        RectF where = new RectF(0, 0, width, height);
        text(textSize, textColor, text, bitmap, where);

        return bitmap;
    }

    public static void text(float textSize, int textColor, String text, Bitmap bitmap, RectF where)
    {
        Canvas c = new Canvas(bitmap);
        text(textSize, textColor, text, where, c);
    }

    public static void text(float textSize, int textColor, String text, RectF where, Canvas canvas)
    {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        // The text is turned into a path so its actual drawn bounds can be measured for centring.
        Path tlPath = GeometryUtils.getTextPath(text, textPaint);
        RectF texBounds = GeometryUtils.getBounds(tlPath);

        // The target point centres the bounds horizontally and, by subtracting texBounds.top,
        // which is negative for glyphs above the baseline, vertically. Example: a 100 by 40 area
        // at the origin with text 60 wide, 20 tall and top -15 gives (20, 25).
        Matrix offset = MatrixUtils.poly2poly(new PointF[]
            {
                new PointF(0, 0),
                new PointF(
                    (where.width() - texBounds.width()) / 2 + where.left,
                    (where.height() - texBounds.height()) / 2 - texBounds.top + where.top
                )
            });
        tlPath.transform(offset);

        canvas.drawPath(tlPath, textPaint);
    }

    public static void drawRect(Canvas canvas, int cw, int ch, RectF rectF, int color, int ssize)
    {
        // Example: in a 100 by 80 canvas, a 40 by 20 rectangle at the origin is drawn from (30,
        // 30). A rectangle not at the origin is also moved by its own left and top.
        float canvasCX = (cw - rectF.width()) / 2f;
        float canvasCY = (ch - rectF.height()) / 2f;

        Path areaPath = MatrixUtils.transform(rectF, MatrixUtils.getTranslation(canvasCX, canvasCY));
        canvas.drawPath(areaPath, SerializablePaint.stroke(color, ssize).getPaint());
    }

    /**
     * Used by drawNormScale. preferredPosition is the canvas matrix that was in effect before the
     * canvas was reset to identity.
     */
    public interface DrawCallback
    {
        public void draw(Canvas canvas, Matrix preferredPosition);
    }
}
