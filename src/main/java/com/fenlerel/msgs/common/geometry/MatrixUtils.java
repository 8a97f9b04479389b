/*
 * Static helpers that build, combine, inspect and apply android.graphics.Matrix values. Most
 * builders end in poly2poly, which calls setPolyToPoly to map source points onto destination
 * points; its overloads take rects, bitmaps, point lists split in halves or flat float arrays.
 * Other helpers read EXIF orientation to get a matrix that turns a photo upright, blend two
 * matrices entry by entry, and apply matrices to points, radii, paths and rects. Nothing is shared
 * between calls, and methods returning a Matrix or Path create a new object rather than changing
 * their arguments.
 */
package com.fenlerel.msgs.common.geometry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MatrixUtils {

    /**
     * Two point pairs give rotation, uniform scale and translation, so start lands on the origin
     * and end on the positive x-axis at its own distance: start (1,1) and end (1,4) give distance
     * 3, so (1,4) maps to (3,0).
     */
    public static Matrix norm(PointF start, PointF end) {
        return poly2poly(
                start, end,
                new PointF(0, 0), new PointF(GeometryUtils.distance(start, end), 0)
        );

    }

    /**
     * A one-point poly2poly is a pure translation, so these are shifts by one width or height in
     * every direction, ordered row by row from (-w,-h) to (w,h); index 4 is the identity.
     */
    public static Matrix[] adjasent3x3(Size size) {
        return new Matrix[] {
                poly2poly(new PointF(0, 0), new PointF(-size.width(), -size.height())),
                poly2poly(new PointF(0, 0), new PointF(0, -size.height())),
                poly2poly(new PointF(0, 0), new PointF(size.width(), -size.height())),

                poly2poly(new PointF(0, 0), new PointF(-size.width(), 0)),
                poly2poly(new PointF(0, 0), new PointF(0, 0)),
                poly2poly(new PointF(0, 0), new PointF(size.width(), 0)),

                poly2poly(new PointF(0, 0), new PointF(-size.width(), size.height())),
                poly2poly(new PointF(0, 0), new PointF(0, size.height())),
                poly2poly(new PointF(0, 0), new PointF(size.width(), size.height()))
        };
    }

    public static Matrix mix(Matrix begin, Matrix end, float progress) {
        float from[] = new float[9];
        begin.getValues(from);

        float to[] = new float[9];
        end.getValues(to);

        float mix[] = new float[9];
        // Blends all nine entries linearly: progress 0 returns begin, 1 returns end, and a scale
        // of 1 mixed with 3 at 0.5 gives 2.
        for (int i = 0; i < mix.length; i++) {
            mix[i] = from[i] * (1 - progress) + to[i] * (progress);
        }

        Matrix matrix = new Matrix();
        matrix.setValues(mix);
        return matrix;
    }

    /**
     * Mapping (0,0) through an affine matrix yields its translation, so this is the length of that
     * offset, e.g. 5 for a shift of (3,4).
     */
    public static float measureZeroDistance(Matrix matrix) {
        float dst[] = new float[] { 0, 0 };
        matrix.mapPoints(dst);
        return GeometryUtils.vectorSize(dst[0], dst[1]);
    }

    /**
     * getValues order is scaleX, skewX, transX, skewY, scaleY, transY, then the three perspective
     * entries; indices 2 and 5 are not checked, so any offset passes. Comparisons are exact, so an
     * entry of 0.9999999 returns false.
     */
    public static boolean isTranslation(Matrix matrix) {
        float values[] = new float[9];
        matrix.getValues(values);
        boolean hor1Scale = values[0] == 1;
        boolean hor2Skew = values[1] == 0;

        boolean vert1Skew = values[3] == 0;
        boolean vert2Scale = values[4] == 1;

        boolean z1 = values[6] == 0;
        boolean z2 = values[7] == 0;
        boolean z3 = values[8] == 1;

        return hor1Scale && hor2Skew && vert1Skew && vert2Scale && z1 && z2 && z3;
    }

    /**
     * Equality is decided by the text form of both matrices; a null on either side returns false,
     * even when both are null.
     */
    public static boolean equal(Matrix matrix1, Matrix matrix2) {
        if (matrix1 == null || matrix2 == null) return false;
        return matrix1.toString().equals(matrix2.toString());
    }

    public static Matrix rotation(float degree) {
        Matrix result = new Matrix();
        result.setRotate(degree);
        return result;
    }

    public static Matrix rotation(float degree, float centerx, float centery) {
        Matrix result = new Matrix();
        result.setRotate(degree, centerx, centery);
        return result;
    }

    /**
     * For 90 degrees, (0,h) goes to the origin and (0,0) to (h,0), rotating the image and shifting
     * it back into positive coordinates; 270 maps (w,0) to the origin and (w,h) to (h,0). Any
     * other angle, including 180, gives the identity.
     */
    public static Matrix getPositionBasedOnRotation(File file, Size size) throws IOException {
        int degrees = getRotationDegrees(file);
        if (degrees == 90) {
            return MatrixUtils.poly2poly(
                    new PointF(0, size.getHeight()),
                    new PointF(0, 0),
                    new PointF(0, 0),
                    new PointF(size.getHeight(), 0)
            );
        } else if (degrees == 270) {
            return MatrixUtils.poly2poly(
                    new PointF(size.getWidth(), 0),
                    new PointF(size.getWidth(), size.getHeight()),
                    new PointF(0, 0),
                    new PointF(size.getHeight(), 0)
            );
        }
        return new Matrix();
    }

    public static boolean shouldSwapSizes(File file) throws IOException {
        int degrees = getRotationDegrees(file);
        return degrees == 90 || degrees == 270;
    }

    public static int getRotationDegrees(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // A file without the orientation tag counts as normal and yields 0; the ExifInterface
        // constructor throws IOException when the file cannot be read.
        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        return exifToDegrees(rotation);
    }

    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Works on a copy and scales both axes equally about the pivot (px, px), the same value
     * serving as x and y.
     */
    public static Matrix preScale(Matrix matrix, float scale, float px) {
        Matrix result = new Matrix(matrix);
        result.preScale(scale, scale, px, px);
        return result;
    }

    /**
     * Takes the direction of the mapped unit x vector with y negated, truncates to whole degrees,
     * then folds into (-180, 180]. Identity gives atan2(0, 1) = 0; setRotate(90) sends (1,0) to
     * (0,1), so atan2(-1, 0) = -90, which becomes 270 and then -90 again.
     */
    public static int getRotationInDegrees(Matrix matrix) {
        // | 1  0 |   | xx xy transx |
        // |      | * |              |
        // | 0  1 |   | yx yy transy |
        PointF p0 = transform(new PointF(1, 0), matrix);
        PointF p1 = transform(new PointF(0, 0), matrix);

        int rad = (int) Math.toDegrees(Math.atan2(p1.y - p0.y, p0.x - p1.x));
        if (rad < 0) rad += 360;
        if (rad > 180) rad -= 360;
        return rad;
    }

    /**
     * Halves size while it is at least max, then doubles it while below min, returning the
     * matching power of two: size 1000, max 512, min 256 halves once to 500 and returns 0.5. Size
     * must be positive for the doubling loop to end.
     */
    public static float getFactor(float size, float max, float min) {
        float result = 1;
        while (size >= max) {
            size /= 2.0f;
            result /=2.0f;
        }
        while (size < min) {
            size *= 2.0f;
            result *= 2.0f;
        }
        return result;
    }

    /**
     * mapRadius of 1 gives the mean scale of the matrix, e.g. 2 for a uniform scale of 2.
     */
    public static float getScale(Matrix matrix) {
        return transform(1, matrix);
    }

    /**
     * Concatenates in argument order and inverts the product; when it has no inverse,
     * Matrix.invert leaves the result as the identity.
     */
    public static Matrix invert(final Matrix... matrix) {
        Matrix result = new Matrix();
        MatrixUtils.concat(matrix).invert(result);
        return result;
    }

    public static PointF invert(PointF point, Matrix matrix) {
        Matrix inv = new Matrix();
        matrix.invert(inv);
        return transform(point, inv);
    }

    public static Matrix concat(Matrix matrix, Canvas canvas) {
        return concat(matrix, canvas.getMatrix());
    }

    /**
     * postConcat in argument order means the first matrix acts on points first; null entries are
     * skipped and no arguments give the identity.
     */
    public static Matrix concat(Matrix... matrix) {
        Matrix result = new Matrix();
        for (Matrix m : matrix) {
            if (m != null) result.postConcat(m);
        }
        return result;
    }

    public static Matrix getScaleSxSy(float sx, float sy) {
        Matrix result = new Matrix();
        result.setScale(sx, sy);
        return result;
    }

    public static Matrix getScale(float scale) {
        return getScale(scale, 0, 0);
    }

    public static Matrix getScale(float scale, float px, float py) {
        Matrix result = new Matrix();
        result.setScale(scale, scale, px, py);
        return result;
    }

    public static Matrix getTranslation(float sx, float sy) {
        Matrix result = new Matrix();
        result.setTranslate(sx, sy);
        return result;
    }

    public static Matrix poly2poly(Rect src, Bitmap dst) {
        return poly2poly(src, new Rect(0, 0, dst.getWidth(), dst.getHeight()));
    }

    public static Matrix poly2poly(Bitmap src, Rect dst) {
        return poly2poly(new Rect(0, 0, src.getWidth(), src.getHeight()), dst);
    }

    public static Matrix poly2poly(Rect src, Rect dst) {
        return poly2poly(GeometryUtils.toRectF(src), GeometryUtils.toRectF(dst));
    }

    public static Matrix poly2poly(RectF src, RectF dst) {
        return poly2poly(GeometryUtils.getCorners(src), GeometryUtils.getCorners(dst));
    }

    /**
     * The first half of the values is the source and the second half the destination, as x, y
     * pairs: eight values give two source and two destination points.
     */
    public static Matrix poly2poly(float ... points) {
        float[] src = new float[points.length / 2];
        float[] dst = new float[points.length / 2];

        for (int i = 0; i < src.length; ++i) {
            src[i] = points[i];
            dst[i] = points[points.length / 2 + i];
        }
        return poly2poly(src, dst);
    }

    public static Matrix poly2poly(float[] srcvalues, float[] dstvalues) {
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(srcvalues, 0, dstvalues, 0, srcvalues.length / 2);
        return matrix;
    }

    /**
     * Splits the points into halves, source first; with an odd count the extra point goes to the
     * destination and is ignored, since the next overload walks only the source length.
     */
    public static Matrix poly2poly(PointF ... points) {
        List<PointF> src = new ArrayList<>();
        List<PointF> dst = new ArrayList<>();


        for (int i = 0; i < points.length; ++i) {
            if (i < points.length / 2)
                src.add(points[i]);
            else
                dst.add(points[i]);
        }
        return poly2poly(
                src.toArray(new PointF[src.size()]),
                dst.toArray(new PointF[dst.size()])
        );
    }

    public static Matrix poly2poly(PointF[] src, PointF[] dst) {
        float srcvalues[] = new float[src.length * 2];
        float dstvalues[] = new float[src.length * 2];

        for (int i = 0; i < src.length; ++i) {
            srcvalues[i * 2] = src[i].x;
            srcvalues[i * 2 + 1] = src[i].y;
            dstvalues[i * 2] = dst[i].x;
            dstvalues[i * 2 + 1] = dst[i].y;
        }
        return poly2poly(srcvalues, dstvalues);
    }

    public static PointF[] invert(PointF[] points, Matrix matrix) {
        return transform(points, invert(matrix));
    }

    public static Path invert(Path inPath, Matrix matrix) {
        return transform(inPath, invert(matrix));
    }

    public static Path transform(Path inPath, Matrix matrix) {
        Path path = new Path(inPath);
        path.transform(matrix);
        return path;
    }

    public static PointF[] transform(PointF[] points, Matrix matrix) {
        PointF[] result = new PointF[points.length];
        for (int i = 0; i < points.length; i++)
            result[i] = transform(points[i], matrix);
        return result;
    }

    public static PointF transform(PointF point, Matrix matrix) {
        float values[] = new float[] { point.x, point.y };
        matrix.mapPoints(values);
        return new PointF(values[0], values[1]);
    }

    public static float transform(float radius, Matrix matrix) {
        return matrix.mapRadius(radius);
    }

    /**
     * Each entry gets at least four integer digits and six decimals, so 1 prints as 0001.000000,
     * and the list shows all nine in square brackets separated by commas.
     */
    public static String buildDumpString(Matrix matrix) {
        float values[] = new float[9];
        matrix.getValues(values);
        List<String> result = new ArrayList<String>();

        DecimalFormat df = new DecimalFormat("0000.000000");
        for (float v : values)
            result.add(df.format(v));
        return String.valueOf(result);
    }

    public static Path invert(RectF in, Matrix matrix) {
        return transform(in, invert(matrix));
    }

    public static Path transform(RectF in, Matrix matrix) {
        Path out = new Path();
        out.addRect(in, Path.Direction.CW);
        out.transform(matrix);
        return out;
    }

    /**
     * Bounds of the mapped outline: rotating a 10 by 20 rect by 90 degrees gives 20 by 10 bounds.
     */
    public static RectF transformToRectF(RectF in, Matrix matrix) {
        Path path = transform(in, matrix);
        return GeometryUtils.getBounds(path);
    }
}
