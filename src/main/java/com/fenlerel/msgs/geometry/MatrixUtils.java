/*
 * Static helpers that build, combine and query android.graphics.Matrix transforms, and map points,
 * radii and rectangles through them. Most builders start from a fresh identity Matrix and return
 * it without changing their inputs. The poly2poly overloads all lead into one setPolyToPoly call.
 * getPositionBasedOnRotation and shouldSwapSizes read an image file's EXIF orientation and turn it
 * into a transform or a flag. invert and transform come in point, point-array, radius and
 * rectangle forms, and the rectangle forms return a Path.
 */
package com.fenlerel.msgs.geometry;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MatrixUtils {
	public static final MsgsLogger logger = MsgsLogger.get(MatrixUtils.class);
	
	/**
	 * Interpolates each of the nine values on its own, so a ratio of 0 gives a copy of a and 1
	 * gives b. For example, scales of 1 and 3 mixed at 0.5 give 2.
	 */
	public static Matrix mix(Matrix a, Matrix b, final float ratio) {
		float[] A = new float[9];
		a.getValues(A);
		float[] B = new float[9];
		b.getValues(B);
		float[] res = new float[9];
		
		for(int i=0; i<9; i++)
			res[i] = A[i]*(1.f-ratio)+B[i]*ratio;
		
		Matrix ret = new Matrix();
		ret.setValues(res);
		return ret;
	}
	
	
	/**
	 * Maps the origin through pos and returns its distance from the origin. For a plain affine
	 * matrix this is the length of the translation part.
	 */
	public static float measureZeroDistance(Matrix pos) {
		float[] ret = new float[]{0, 0};
		pos.mapPoints(ret);
		return GeometryUtils.vectorSize(ret[0], ret[1]);
	}	
	
	
	/**
	 * Uses exact float comparison. Indices 2 and 5 hold the translation, so they are not checked
	 * and any offset still counts as a translation.
	 */
	public static boolean isTranslation(Matrix pos) {
		float[] s = new float[9];
		pos.getValues(s);
		return(
				s[0]==1&&s[1]==0 && 
				s[3]==0&&s[4]==1 && 
				s[6]==0&&s[7]==0&&s[8]==1);
	}
	
	
	/**
	 * Returns the bounds of the mapped rectangle outline, so a rotated rectangle grows to the box
	 * that encloses it.
	 */
	public static RectF translate(RectF rectF, Matrix pos) {
		return GeometryUtils.getBounds(transform(rectF, pos));
    }
	
	/**
	 * Returns false if either matrix is null. Otherwise it compares the string forms of the two
	 * matrices, not their float arrays.
	 */
	public static boolean equal(Matrix a, Matrix b) {
		return !(a==null || b == null || !a.toString().equals(b.toString()));
	}
	
	public static Matrix rotation(int rotationInDegrees) {
		Matrix m = new Matrix();
		m.setRotate(rotationInDegrees);
		return m;
	}

	public static Matrix rotation(int rotationInDegrees, float rotatePivotX, float rotatePivotY) {
		Matrix m = new Matrix();
		m.setRotate(rotationInDegrees, rotatePivotX, rotatePivotY);
		return m;
	}	
	
	/**
	 * Splits the four points into two source points and two destination points. For 90 it sends
	 * (0,h) to the origin and the origin to (h,0). For 270 it sends (w,0) to the origin and (w,h)
	 * to (h,0). Any other angle, 180 included, gives the identity.
	 */
	public static Matrix getPositionBasedOnRotation(File imageFile, Size desiredSize) throws IOException {
        int degrees = getRotationDegrees(imageFile);
        Matrix transform;
        if (degrees == 90) {
            transform = poly2poly(
                    new PointF(0,          desiredSize.getHeight()),
                    new PointF(0,          0),
                    new PointF(0,          0),
                    new PointF(desiredSize.getHeight(), 0));
        }
        else if (degrees == 270) {
            transform = poly2poly(
                    new PointF(desiredSize.getWidth(),  0),
                    new PointF(desiredSize.getWidth(),  desiredSize.getHeight()),
                    new PointF(0,          0),
                    new PointF(desiredSize.getHeight(), 0));
        }
        else
            transform = new Matrix();
        return transform;
	}
	
	public static boolean shouldSwapSizes(File imageFile) throws IOException {
        int degrees = getRotationDegrees(imageFile);
        return degrees == 90 || degrees == 270;
	}

    private static int getRotationDegrees(File imageFile) throws IOException {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        ExifInterface exifReader = new ExifInterface(imageFile.getAbsolutePath());
        // A file without the tag reads as ORIENTATION_NORMAL, which exifToDegrees turns into 0.
        orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = exifToDegrees(orientation);
        return degrees;
    }

    /**
     * Flipped and transposed EXIF orientations fall through to 0 along with normal.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

    /**
     * The same pivot value serves as both the x and the y of the scale center.
     */
    public static Matrix preScale(Matrix matrix, float factor, float pivot) {
		Matrix m = new Matrix(matrix);
		m.preScale(factor, factor, pivot, pivot);
		return m;
	}

	/**
	 * Measures the direction of the mapped unit x vector, with y negated. As a result rotation(90)
	 * reads back as -90: (1,0) maps to (0,1), atan2(-1,0) is -90, and the two range steps turn it
	 * into 270 and then back to -90. The int cast truncates fractions toward zero.
	 */
	public static int getRotationInDegrees(Matrix m) {
		PointF p1 = MatrixUtils.translate(new PointF(1,0), m);
		PointF p2 = MatrixUtils.translate(new PointF(0,0), m);

		int degrees = (int) Math.toDegrees(Math.atan2(p2.y-p1.y, p1.x-p2.x));

		// normalize to the range (-180, 180]
		if (degrees < 0)
			degrees += 360;
		if (degrees > 180)
			degrees -= 360;

		return degrees;
	}

	/**
	 * Halves while size is at or above clampToMax, then doubles while it is below clampToMin, so
	 * the result is a power of two. For example, size 3000 with max 2048 and min 512 gives 0.5.
	 */
	public static float getFactor(float size, float clampToMax, float clampToMin) {
		float ret = 1.f;

		while (size >= clampToMax) {
			size /= 2;
			ret /= 2;
		}

		while (size < clampToMin) {
			size *= 2;
			ret *= 2;
		}

		return ret;
	}

	/**
	 * This is the mean radius of a mapped unit circle, so a uniform scale s returns s.
	 */
	public static float getScale(Matrix m) {
		return transform(1, m);
	}

	/**
	 * Multiplies the matrices in order first. If the product cannot be inverted, Matrix.invert
	 * leaves a unchanged and the identity is returned.
	 */
	public static Matrix invert(Matrix ...m) {
		Matrix a = new Matrix();
		concat(m).invert(a);
		return a;
	}

	public static PointF translate(PointF where, Matrix pos) {
		float[] ret = new float[]{where.x, where.y};
		pos.mapPoints(ret);
		return new PointF(ret[0], ret[1]);
	}

	public static PointF invert(PointF where, Matrix pos) {
		Matrix inversion = new Matrix();

		pos.invert(inversion);

		return translate(where, inversion);
	}

	/**
	 * postConcat makes the first matrix apply first. Null entries are skipped, and an empty call
	 * returns the identity.
	 */
	public static Matrix concat(Matrix ...m) {
		Matrix res = new Matrix();

		for (Matrix mx : m) {
			if (mx != null) {
				res.postConcat(mx);
			}
		}
		return res;
	}

	public static Matrix getScaleSxSy(float sx, float sy) {
		Matrix m = new Matrix();
		m.setScale(sx, sy);
		return m;
	}

	public static Matrix getScale(float s) {
		return getScale(s, 0, 0);
	}

	public static Matrix getScale(float s, float scaleCenterX, float scaleCenterY) {
		Matrix m = new Matrix();
		m.setScale(s, s, scaleCenterX, scaleCenterY);
		return m;
	}

	public static Matrix getTranslation(float dx, float dy) {
		Matrix m = new Matrix();
		m.setTranslate(dx, dy);
		return m;
	}

	public static Matrix poly2poly(Rect a, Rect b) {
		return poly2poly(GeometryUtils.toRectF(a), GeometryUtils.toRectF(b));
	}

	public static Matrix poly2poly(RectF a, RectF b) {
		return poly2poly(GeometryUtils.getCorners(a), GeometryUtils.getCorners(b));
	}
	
	/**
	 * The first half of the varargs holds the source coordinates and the second half the
	 * destination. For example, eight floats give two x,y source points and two destination
	 * points.
	 */
	public static Matrix poly2poly(float ... rects) {
		float [] srcvalues = new float[rects.length/2];
		float [] dstvalues = new float[rects.length/2];
		
		for(int i=0; i<srcvalues.length; i++) {
			srcvalues[i] = rects[i];
			dstvalues[i] = rects[rects.length/2+i];
		}
		
		return poly2poly(srcvalues, dstvalues);
	}
	
	public static Matrix poly2poly(float[] srcvalues, float[] dstvalues) {
		Matrix matrix = new Matrix();
		// The point count is half the array length. setPolyToPoly accepts at most four points.
		matrix.setPolyToPoly(srcvalues, 0, dstvalues, 0, srcvalues.length/2);
		return matrix;
	}
	
	/**
	 * The first half of the points are sources and the rest are destinations. With an odd count,
	 * the extra point goes to the destinations.
	 */
	public static Matrix poly2poly(PointF ... points) {
		List<PointF> src = new ArrayList<PointF>();
		List<PointF> dst = new ArrayList<PointF>();
		
		for(int i=0; i<points.length; i++)
			if(i<points.length/2)
				src.add(points[i]);
			else
				dst.add(points[i]);
		
		return poly2poly(src.toArray(new PointF[src.size()]), dst.toArray(new PointF[dst.size()]));
	}
	
	/**
	 * The pair count comes from src.length, so dst must hold at least that many points.
	 */
	public static Matrix poly2poly(PointF[] src, PointF[] dst) {
		float[] srcvalues = new float[src.length*2];
		float[] dstvalues = new float[src.length*2];
		
		for(int i=0; i<src.length; i++) {
			srcvalues[i*2] = src[i].x;
			srcvalues[i*2+1] = src[i].y;
			dstvalues[i*2] = dst[i].x;
			dstvalues[i*2+1] = dst[i].y;
		}
		
		return poly2poly(srcvalues, dstvalues);
	}	
	
	public static PointF[] invert(PointF[] points, Matrix pos) {
		return transform(points, invert(pos));
	}
	
	public static PointF[] transform(PointF[] points, Matrix pos) {
		PointF[] ret = new PointF[points.length];
		for(int i=0; i<points.length; i++)
			ret[i] = translate(points[i], pos);
		return ret;
	}
	
	public static float transform(float radius, Matrix pos) {
		return pos.mapRadius(radius);
	}	
	
	public static String buildDumpString(Matrix matrix) {
		float[] m = new float[9];
		matrix.getValues(m);
		
		List<String>values = new ArrayList<String>();
		// Pads to four integer digits and six decimals, so 1 becomes "0001.000000". List's string
		// form then wraps the nine values as "[a, b, ...]".
		DecimalFormat numberFormat = new DecimalFormat("0000.000000");
		for (float mx : m) {
			values.add(numberFormat.format(mx));
		}
		return String.valueOf(values);		
	}
	
	public static Path invert(RectF rectF, Matrix pos) {
		return MatrixUtils.transform(rectF, invert(pos));
	}

	/**
	 * Adds the rectangle clockwise and then transforms the path, so a rotation keeps the real
	 * outline instead of a bounding box.
	 */
	public static Path transform(RectF rectF, Matrix pos) {
		Path p = new Path();
		p.addRect(rectF, Path.Direction.CW);
		p.transform(pos);
		return p;
	}
}
