/*
 * Static geometry helpers for an Android drawing app. They build and convert rectangles, paths,
 * regions and matrices; measure distances between points, segments and transformed objects; fit
 * one box or size inside another; and read display size, density and orientation. Hit tests
 * combine a Transformable's absolute bounds with its position matrix through MatrixUtils, mapping
 * points into the object's frame or corners out to world or screen space. The fitting methods end
 * in line2line, which builds a scale-rotate-translate matrix that carries one segment onto
 * another. The only shared state is ICON_SIZE, computed when the class loads, and most rectangle
 * helpers copy their input before changing it.
 */
package com.fenlerel.msgs.common.geometry;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.fenlerel.msgs.common.serialize.SerializablePath;
import com.fenlerel.msgs.common.serialize.SerializableRegion;
import com.fenlerel.msgs.common.transform.Transformable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeometryUtils
{

	/**
	 * Computed once at class load from the system display density, so 32 dp at density 2.0 gives
	 * 64 px; it is public and not final, so a write here changes it for every caller.
	 */
	public static int ICON_SIZE = dpToPx(32);

	/**
	 * Maps the segment from (-1,0) to (1,0) onto the segment from the (left,top) to the
	 * (right,bottom) of getNewDirection's result, so a shape laid along the x axis spans dest in
	 * the given direction.
	 */
	public static Matrix getNewDirectionMatrix(RectF dest, float rotation) {
		RectF result = getNewDirection(dest, rotation);

		return MatrixUtils.poly2poly(
				new float[] {-1, 0, 1, 0, result.left, result.top, result.right,
						result.bottom});
	}

	/*
	 * keep in mind that if rotation > 90 then left = right etc
	 */
	public static RectF getNewDirection(RectF dest, float rotation) {
		// Brings rotation into 0..360 before the quadrant test below; 360 itself is left as 360
		// because the second loop only subtracts when the value is above 360, and it then falls
		// into the last branch like 0 does.
		while (rotation < 0) {
			rotation += 360;
		}
		while (rotation > 360) {
			rotation -= 360;
		}

		double rad = Math.toRadians(rotation);

		// Only the magnitudes are kept; the sign of the direction is restored later by choosing
		// which corners become the start and end of the segment.
		float dX = Math.abs((float) Math.cos(rad));
		float dY = Math.abs((float) -Math.sin(rad));

		RectF result;

		// A box whose aspect ratio is dX:dY, so that its diagonal points along the rotation; only
		// its width and height are used below.
		RectF ellipse = new RectF(-dX, -dY, dX, dY);

		// With no horizontal component, the result is a zero-width vertical segment through dest's
		// center spanning its full height.
		if (dX == 0) {
			result = new RectF(dest.centerX(), dest.top, dest.centerX(),
					dest.bottom);
			return result;
		}
		// With no vertical component, as at rotation 0, the result is a zero-height horizontal
		// segment through dest's center spanning its full width.
		if (dY == 0) {
			result = new RectF(dest.left, dest.centerY(), dest.right,
					dest.centerY());
			return result;
		}

		float resultWidth;
		float resultHeight;
		// Scales the dX:dY box up to the largest size that still fits in dest. Example: rotation
		// 45 gives a ratio of 1; dest 200x100 has a ratio of 2, so the else branch sets height 100
		// and width 100, a square centered in dest.
		if (ellipse.width() / ellipse.height() > dest.width() / dest.height()) {
			resultWidth = dest.width();
			resultHeight = ellipse.height() * resultWidth / ellipse.width();
		} else {
			resultHeight = dest.height();
			resultWidth = ellipse.width() * resultHeight / ellipse.height();
		}

		float x1 = dest.centerX() - resultWidth / 2;
		float x2 = dest.centerX() + resultWidth / 2;
		float y1 = dest.centerY() - resultHeight / 2;
		float y2 = dest.centerY() + resultHeight / 2;

		// Each quadrant picks which corners are stored as (left,top), the start, and
		// (right,bottom), the end. At 45 degrees the start is the lower-left corner (x1,y2) and
		// the end is the upper-right (x2,y1), so on screen, where y grows downward, the segment
		// runs right and up; from 90 to 180 it runs from lower-right to upper-left.
		if (rotation < 90) {
			result = new RectF(x1, y2, x2, y1);
		} else if (rotation < 180) {
			result = new RectF(x2, y2, x1, y1);
		} else if (rotation < 270) {
			result = new RectF(x2, y1, x1, y2);
		} else {
			result = new RectF(x1, y1, x2, y2);
		}
		return result;
	}

	/**
	 * Builds an equilateral triangle centered on the origin with vertices at distance size,
	 * stepping 120 degrees at a time. The first vertex is (0, size) because sin 0 is 0 and cos 0
	 * is 1; the others are about (0.866 size, -0.5 size) and (-0.866 size, -0.5 size).
	 */
	public static Path trig(float size) {
		Path path = null;

		for (int i = 0; i < 3; i++) {
			// The first vertex starts the contour with moveTo and the next two add edges with
			// lineTo; close() then adds the third edge back to the start.
			if (path == null) {
				path = new Path();
				path.moveTo(
						(float) (Math.sin(2 * Math.PI * i / 3) * size),
						(float) (Math.cos(2 * Math.PI * i / 3) * size));
			}
			else {
				path.lineTo(
						(float) (Math.sin(2 * Math.PI * i / 3) * size),
						(float) (Math.cos(2 * Math.PI * i / 3) * size));

			}
		}
		path.close();
		return path;
	}
	public static Rect getBounds(Path path, Region region,
			float border)
	{
		Path clipped = new Path(path);
		clipped.op(region.getBoundaryPath(), Path.Op.INTERSECT);
		// The result is the path's exact bounds grown by border on every side, clipped to the
		// region's outline below and rounded outward.
		RectF bounds = getBounds(path);
		bounds = expand(bounds, border);
		Path clippedBounds = new Path();
		// Turns the expanded box into a path so Path.op can clip it to the region outline;
		// toOutRect then floors left and top and ceils right and bottom, so partly covered pixels
		// stay inside the result.
		clippedBounds.addRect(bounds, Path.Direction.CW);
		clippedBounds.op(region.getBoundaryPath(), Path.Op.INTERSECT);
		return toOutRect(getBounds(clippedBounds));
	}

	public static RectF rectFFromPoint(PointF pointF, float floatRadius)
	{
		return new RectF(pointF.x - floatRadius, pointF.y - floatRadius, pointF.x + floatRadius,
				pointF.y + floatRadius);
	}

	public static Rect rectFromPoint(PointF pointF, float floatRadius)
	{
		// Floors the point before subtracting the radius and ceils it before adding, then the int
		// cast truncates toward zero. Example: point (10.4, 5.6) with radius 2.5 gives left
		// (int)7.5=7, top (int)2.5=2, right (int)13.5=13, bottom (int)8.5=8.
		return new Rect((int) (Math.floor(pointF.x) - floatRadius), (int) (Math.floor(pointF.y) - floatRadius), (int) (Math.ceil(pointF.x) + floatRadius),
				(int) (Math.ceil(pointF.y) + floatRadius));
	}

	public static Rect addPointToRect(Rect rect, PointF pointF, float strokeWidth)
	{
		// union skips null and replaces an empty rectangle, so starting from null or an empty Rect
		// gives just the point's box.
		return union(rect, rectFromPoint(pointF, strokeWidth));
	}

	/**
	 * Rounds value up to a multiple of tile. Integer division truncates toward zero: 37 with tile
	 * 16 gives 32, which is below 37, so the result is 48; -37 gives -32, which is already above,
	 * so it stays. A tile of 0 throws ArithmeticException.
	 */
	public static int toMax(int value, int tile)
	{
		int result = value / tile * tile;
		if (result < value)
		{
			result += tile;
		}

		return result;
	}

	/**
	 * The mirror of toMax, rounding down: 37 with tile 16 gives 32, while -37 first gives -32,
	 * which is above -37, so 16 is subtracted to give -48.
	 */
	public static int toMin(int value, int tile)
	{
		int result = value / tile * tile;
		if (result > value)
		{
			result -= tile;
		}

		return result;
	}

	public static Rect getBounds(
			Path selectionPath,
			Paint paint)
	{
		RectF rectF = getBounds(selectionPath);
		// The stroke is centered on the outline, so only half its width lies outside the geometry;
		// a stroke width of 4 grows each side by 2 before rounding outward.
		rectF = expand(rectF, paint.getStrokeWidth() / 2);
		return toOutRect(rectF);
	}

	public static Path intersect(Path path1, Path path2) {
		// Path.op, which needs API 19, works on a copy so path1 is left unchanged. Older versions
		// rasterize both paths into Regions clipped to their own rounded-out bounds, so that
		// result follows pixel edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Path intersection = new Path(path1);
			intersection.op(path2, Path.Op.INTERSECT);
			return intersection;
		} else {
			Region region1 = GeometryUtils.toFullRegion(path1);
			Region region2 = GeometryUtils.toFullRegion(path2);
			region1.op(region2, Region.Op.INTERSECT);

			return region1.getBoundaryPath();
		}
	}

	public static boolean contains(Transformable obj, PointF worldEvent) {
		// MatrixUtils.invert with the object's position brings the world point into the frame of
		// getAbsoluteBounds, where a plain rectangle test works even when the object is rotated or
		// scaled.
		PointF obj2world = MatrixUtils.invert(worldEvent, obj.getPosition());
		return obj.getAbsoluteBounds().contains(obj2world.x, obj2world.y);
	}

	/**
	 * Returns the index of the object whose screen-space distance is smallest and at most
	 * minDistance, or -1 when the list is empty or nothing is close enough. Points inside an
	 * object count as distance 0, and ties keep the earlier index because the comparison is
	 * strict.
	 */
	public static int findClosest(List<Transformable> child, PointF worldEvent,
			Matrix worldToScreen, int minDistance) {
		int foundIndex = -1;
		float foundDistance = 0;
		for (int i = 0; i < child.size(); i++) {
			Transformable obj = child.get(i);
			float distance = distance(obj, worldEvent, worldToScreen);
			if (distance > minDistance) {
				continue;
			}
			if (foundIndex == -1 || distance < foundDistance) {
				foundIndex = i;
				foundDistance = distance;
			}
		}

		return foundIndex;
	}

	public static float distance(Transformable obj, PointF worldEvent, Matrix worldToScreen) {
		RectF bounds = obj.getAbsoluteBounds();
		PointF eventOnBounds = MatrixUtils.invert(worldEvent, obj.getPosition());
		PointF eventOnScreen = MatrixUtils.transform(worldEvent, worldToScreen);
		float distance;
		// The inside test runs in the object's local frame, but the outside distance is measured
		// in screen pixels, so the minDistance thresholds used by callers are screen distances.
		if (bounds.contains(eventOnBounds.x, eventOnBounds.y)) {
			distance = 0;
		} else {
			PointF[] boundsScreen = getCorners(bounds);
			// Local corners go through the object's position and then worldToScreen; each of the
			// four edges, with the last one wrapping back to corner 0, is measured as a segment
			// and the smallest distance is kept.
			PointF[] corners = MatrixUtils.transform(boundsScreen,
					MatrixUtils.concat(obj.getPosition(), worldToScreen));
			int foundSide = -1;
			float foundDistance = -1;
			for (int i = 0; i < corners.length; i++) {
				PointF start = corners[i];
				PointF end = corners[i + 1 == corners.length ? 0 : i + 1];
				float cornerDistance = distance(start, end, eventOnScreen);
				if (foundSide == -1 || cornerDistance < foundDistance) {
					foundSide = i;
					foundDistance = cornerDistance;
				}
			}
			distance = foundDistance;
		}
		return distance;
	}

	public static Region toFullRegion(Path pathBig)
	{
		// The clip region is the path's bounds rounded outward, so pixels only partly covered at
		// the edges are kept; toRegion below truncates instead.
		RectF boundsPath = getBounds(pathBig);
		Region regionPath = new Region();
		regionPath.setPath(pathBig, new Region(
				GeometryUtils.toOutRect(boundsPath)));
		return regionPath;
	}

	public static RectF translate(Rect src, float dx, float dy)
	{
		return translate(new RectF(src), dx, dy);
	}

	/**
	 * Works on a copy, so src is unchanged; the three-argument PointF overloads below shift by
	 * dst2 minus src2dst1, so (10,10) to (15,5) moves by (5,-5).
	 */
	public static RectF translate(RectF src, float dx, float dy)
	{
		RectF result = new RectF(src);

		result.left += dx;
		result.right += dx;
		result.top += dy;
		result.bottom += dy;

		return result;
	}

	public static Matrix linearGradientMatrix(RectF frame, float degrees)
	{
		double rad = Math.toRadians(degrees);

		// Maps the unit segment (0,0)-(1,0) onto a gradient line through the frame's center.
		// lineOffset is the vertical rise over half the width; if that stays within half the
		// height, the line runs from the left edge to the right edge, and otherwise it runs from
		// bottom to top using the sine. Example on 100x100: 60 degrees gives an offset of 25, so
		// (left, cy+25) to (right, cy-25); 0 degrees gives 50, which is not below 50, so a
		// vertical line from bottom center to top center.
		float lineOffset = (float) (frame.width() * Math.cos(rad) / 2.0);

		Matrix matrix;

		if (Math.abs(lineOffset) < frame.height() / 2)
		{
			matrix = MatrixUtils.poly2poly(
					new float[] { 0, 0, 1, 0,
							frame.left, frame.centerY() + lineOffset,
							frame.right, frame.centerY() - lineOffset });
		}
		else
		{
			lineOffset = (float) (frame.width() * Math.sin(rad) / 2.0);
			matrix = MatrixUtils.poly2poly(
					new float[] { 0, 0, 1, 0,
							frame.centerX() - lineOffset, frame.bottom,
							frame.centerX() + lineOffset, frame.top });

		}

		return matrix;
	}

	public static Path circle(PointF center, float radius)
	{
		Path result = new Path();

		result.addCircle(center.x, center.y,
				radius, Path.Direction.CW);

		return result;
	}

	public static Rect translate(Rect src, PointF src2dst1, PointF dst2)
	{
		return translate(src, new PointF(dst2.x - src2dst1.x, dst2.y - src2dst1.y));
	}

	public static Rect translate(Rect src, PointF translation)
	{
		return toOutRect(translate(new RectF(src), translation));
	}

	public static RectF translate(RectF src, PointF src2dst1, PointF dst2)
	{
		return translate(src, new PointF(dst2.x - src2dst1.x, dst2.y - src2dst1.y));
	}

	public static RectF translate(RectF src, PointF translation)
	{
		return new RectF(
				src.left + translation.x, src.top + translation.y,
				src.right + translation.x, src.bottom + translation.y
		);
	}

	public static RectF rect(PointF leftTop, PointF rightBottom)
	{
		return new RectF(Math.min(leftTop.x, rightBottom.x), Math.min(leftTop.y, rightBottom.y), Math.max(leftTop.x, rightBottom.x), Math.max(leftTop.y, rightBottom.y));
	}

	public static void round(PointF result)
	{
		result.x = round(result.x);
		result.y = round(result.y);
	}

	public static float round(float value)
	{
		return Math.abs(value) < 0.000001 ? 0 : value;
	}

	public static Size getDisplaySize(Context context)
	{
		WindowManager w = (WindowManager)
				context.getSystemService(Context.WINDOW_SERVICE);
		// Display width and height reflect the current rotation, so the returned Size swaps its
		// sides when the device turns.
		int dw = w.getDefaultDisplay().getWidth();
		int dh = w.getDefaultDisplay().getHeight();

		return new Size(dw, dh);
	}

	public static RectF getDisplayRect(Context context)
	{
		Size displaySize = getDisplaySize(context);

		return new RectF(0, 0, displaySize.getWidth(), displaySize.getHeight());
	}

	public static Size getDrawableSize(Context context, int resId)
	{
		// The cast assumes the resource decodes to a BitmapDrawable; any other drawable type
		// throws ClassCastException. The size is the decoded bitmap's, after resource density
		// scaling.
		BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resId);

		return new Size(drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
	}

	public static PointF center(RectF bounds)
	{
		return new PointF(bounds.centerX(), bounds.centerY());
	}

	/**
	 * Null entries are skipped and the first non-null one is copied, so no input is changed; with
	 * no non-null input the result is null. RectF.intersect leaves the running result unchanged
	 * when a rectangle does not overlap it.
	 */
	public static RectF intersect(RectF... src)
	{
		RectF result = null;

		for (RectF rectF : src)
		{
			if (rectF != null)
			{
				if (result == null)
				{
					result = new RectF(rectF);
				}
				else
				{
					result.intersect(rectF);
				}
			}
		}

		return result;
	}

	/**
	 * Same rules as the RectF version: nulls are skipped, an all-null input returns null, and a
	 * non-overlapping rectangle leaves the running result unchanged.
	 */
	public static Rect intersect(Rect... src)
	{
		Rect result = null;

		for (Rect rect : src)
		{
			if (rect != null)
			{
				if (result == null)
				{
					result = new Rect(rect);
				}
				else
				{
					result.intersect(rect);
				}
			}
		}

		return result;
	}

	/**
	 * Nulls are skipped and the first non-null rectangle is copied; RectF.union ignores an empty
	 * argument and replaces an empty receiver, so empty rectangles add no area.
	 */
	public static RectF union(RectF... src)
	{
		RectF result = null;

		for (RectF rectF : src)
		{
			if (rectF != null)
			{
				if (result == null)
				{
					result = new RectF(rectF);
				}
				else
				{
					result.union(rectF);
				}
			}
		}

		return result;
	}

	public static Rect union(Rect... src)
	{
		Rect result = null;

		for (Rect rect : src)
		{
			if (rect != null)
			{
				// An empty running result is replaced instead of unioned, so a leading empty Rect
				// does not anchor the union at its position.
				if (result == null || result.isEmpty())
				{
					result = new Rect(rect);
				}
				else
				{
					result.union(rect);
				}
			}
		}

		return result;
	}

	/**
	 * Always returns four entries, one per edge in getCorners order (top, right, bottom, left).
	 * Each entry is where the edge's infinite line meets the line from rectCenter through toPoint,
	 * so callers must drop points that fall outside the rectangle or are null.
	 */
	public static List<PointF> getIntersectionPoints(RectF rect, PointF rectCenter,
			PointF toPoint)
	{
		PointF[] corners = GeometryUtils.getCorners(rect);
		List<PointF> result = new ArrayList<PointF>();

		for (int i = 0; i < corners.length; i++)
		{
			PointF intersectionPoint = GeometryUtils.intersectionPoint(
					corners[i], corners[(i + 1) % 4], rectCenter, toPoint);
			result.add(intersectionPoint);
		}

		return result;
	}

	public static Path getPath(RectF left, RectF right)
	{
		PointF[] leftArray = getMiddles(left);
		PointF[] rightArray = getMiddles(right);

		PointF point1 = null;
		PointF point2 = null;
		float distance = 0;

		// Tries all 16 pairs of edge midpoints, one from each rectangle, and keeps the closest
		// pair; ties keep the first pair found. The result is an open two-point path between them.
		for (PointF leftPoint : leftArray)
		{
			for (PointF rightPoint : rightArray)
			{
				float distanceCandidate = distance(leftPoint, rightPoint);
				if (point1 == null || point2 == null || distance > distanceCandidate)
				{
					point1 = leftPoint;
					point2 = rightPoint;
					distance = distanceCandidate;
				}
			}

		}

		return path(point1, point2);
	}

	public static float getMinimumTextHeight(Paint textPaint)
	{
		// Ascent is negative above the baseline, so -ascent + descent is the full line height; 10%
		// is added. Example: ascent -28 and descent 7 give 35 * 1.1 = 38.5.
		return (-textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) * 1.1f;
	}

	public static Rect substract(Rect src1, Rect src2)
	{
		return toOutRect(substract(new RectF(src1), new RectF(src2)));
	}

	/**
	 * Takes the larger left and top and the smaller right and bottom, which is the overlap:
	 * (0,0,10,10) and (5,5,20,20) give (5,5,10,10). Disjoint inputs leave left above right or top
	 * above bottom instead of an emptied rectangle.
	 */
	public static RectF substract(RectF src1, RectF src2)
	{
		RectF result = new RectF();

		result.left = Math.max(src1.left, src2.left);
		result.right = Math.min(src1.right, src2.right);
		result.top = Math.max(src1.top, src2.top);
		result.bottom = Math.min(src1.bottom, src2.bottom);

		return result;
	}

	public static boolean containsPoint(RectF rectFMock, PointF pointF)
	{
		// Unlike RectF.contains, all four edges count as inside, and an empty or inverted
		// rectangle contains no point at all.
		return  rectFMock.left < rectFMock.right &&
				rectFMock.top < rectFMock.bottom &&
				pointF.x >= rectFMock.left &&
				pointF.x <= rectFMock.right &&
				pointF.y >= rectFMock.top &&
				pointF.y <= rectFMock.bottom;
	}

	public static boolean contains(RectF corners, PointF[] anchorPoints)
	{
		// An empty anchor array passes, returning true.
		for (PointF anchorPoint : anchorPoints)
		{
			if (!GeometryUtils.containsPoint(corners, anchorPoint))
			{
				return false;
			}
		}

		return true;
	}

	public static Rect merge(Rect result, Rect area, SerializableRegion clipping)
	{
		// The region is reduced to its bounding box for area. An empty clip leaves result as it
		// is, an empty result is replaced by the clip box, and otherwise union copies first, so
		// the passed-in result is never modified.
		Region clip = clipping.getRegion(area);
		Rect clipArea = clip.getBounds();

		if (!clipArea.isEmpty()) {
			if (result.isEmpty())
			{
				result = clipArea;
			}
			else
			{
				result = union(clipArea, result);
			}
		}

		return result;
	}

	public static int getScreenOrientation(Activity activity)
	{
		int orientation;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		final int width = dm.widthPixels;
		final int height = dm.heightPixels;

		boolean landscape;

		// First decides the device's natural orientation: tall at rotation 0 or 180, or wide at 90
		// or 270, means natural portrait, so landscape is exactly the 90 and 270 rotations.
		// Otherwise, including square screens, the natural orientation is landscape and the
		// mapping flips. Only plain LANDSCAPE or PORTRAIT is returned, never the reverse variants.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height))
		{
			switch (rotation)
			{
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					landscape = false;
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					landscape = true;
					break;
				default:
					landscape = false;
			}
		}
		else
		{
			switch (rotation)
			{
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					landscape = true;
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					landscape = false;
					break;
				default:
					landscape = true;
			}
		}

		orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		return orientation;
	}

	public static PointF getClosestPointOnLine(PointF start, PointF end, PointF testPoint)
	{
		float length = GeometryUtils.distance(start, end);
		// Maps the segment onto the x axis from 0 to length, drops the y of the mapped point and
		// maps back. The result lies on the infinite line and is not clamped to the segment: from
		// (0,0) to (10,0), test point (15,3) gives (15,0).
		Matrix m = MatrixUtils.poly2poly(
				new PointF[] { start, end, new PointF(0, 0), new PointF(length, 0) });
		PointF mappedPoint = MatrixUtils.transform(testPoint, m);
		return MatrixUtils.invert(new PointF(mappedPoint.x, 0), m);
	}

	public static float pixelsToSp(Float in)
	{
		// The parameter is a boxed Float, so null throws NullPointerException on unboxing.
		// scaledDensity includes the user's font scale: at 3.0, 48 px becomes 16 sp.
		float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return in/scaledDensity;
	}

	public static float spToPixels(Float in)
	{
		float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return in*scaledDensity;
	}

	public static int dpToPx(float dp)
	{
		float scale = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values half up: 11 dp at density 1.5
		// is 16.5 + 0.5 = 17 px.
		int pixels = (int) (dp*scale + 0.5f);
		return pixels;
	}

	public static float pxToDp(int px)
	{
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// Uses the screen's measured horizontal dpi relative to the 160 dpi baseline rather than
		// the density bucket: 320 px at xdpi 320 gives 160 dp.
		float dp = px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}

	public static boolean isConvex(
			PointF leftCorner,
			PointF topCorner,
			PointF rightCorner,
			PointF bottomCorner)
	{
		// The four corners are taken in order around the shape. The quad is convex when each
		// diagonal separates the other two corners, meaning top and bottom lie on opposite sides
		// of the left-right line and left and right on opposite sides of the top-bottom line.
		return !sameSide(leftCorner, rightCorner, topCorner, bottomCorner) &&
				!sameSide(topCorner, bottomCorner, leftCorner, rightCorner);

	}

	public static boolean sameSide(PointF leftCorner, PointF rightCorner, PointF topCorner,
			PointF bottomCorner)
	{
		final int dimension = 1000;

		Matrix matrix = MatrixUtils.poly2poly(new PointF[]{
				leftCorner,
				rightCorner,
				new PointF(0, 0),
				new PointF(dimension, 0)});

		// After the line through the first two points is mapped onto the x axis, the sign of y
		// tells which side each point is on; a point exactly on the line counts with the
		// non-negative side.
		PointF newTop = MatrixUtils.transform(topCorner, matrix);
		PointF newBottom = MatrixUtils.transform(bottomCorner, matrix);

		return (newTop.y < 0) == (newBottom.y < 0);
	}

	public static PointF estimateBezier(
			PointF anchorPoint1,
			PointF fitPoint,
			PointF anchorPoint2)
	{
		// Control point of a quadratic Bezier that passes through fitPoint at t = 0.5: from 0.25
		// P0 + 0.5 C + 0.25 P2 = F it follows that C = 2F - P0/2 - P2/2. Anchors (0,0) and (10,0)
		// with fit (5,5) give C = (5,10).
		float x = 2 * fitPoint.x - anchorPoint1.x / 2 - anchorPoint2.x / 2;
		float y = 2 * fitPoint.y - anchorPoint1.y / 2 - anchorPoint2.y / 2;
		return new PointF(x, y);
	}

	public static PointF[] arrangeCorners(int closestPoint, PointF[] rectF)
	{
		PointF[] arrangedCorners = new PointF[4];

		for (int i = 0; i < arrangedCorners.length; i++)
		{
			// Rotates the four entries so that closestPoint comes first while keeping their cyclic
			// order; the +4 keeps the index non-negative down to -4. closestPoint 2 gives
			// [2,3,0,1], and -1 gives [3,0,1,2].
			arrangedCorners[i] = rectF[(closestPoint + i + 4) % 4];
		}

		return arrangedCorners;
	}

	public static Path path(Path... paths)
	{
		Path result = new Path();

		for (Path path : paths)
		{
			if (path != null)
			{
				// Appends every non-null path into a new Path; with no paths or only nulls the
				// result is an empty path.
				result.addPath(path);
			}
		}

		return result;
	}

	public static Path closedPath(PointF... points)
	{
		// path() returns null for zero points, so at least one point is required here.
		Path result = path(points);
		result.close();

		return result;
	}

	public static Path path(PointF... points)
	{
		Path result = null;

		for (PointF point : points)
		{
			// The first point starts the polyline with moveTo and each later one adds a segment;
			// the path is left open, and with no points the result is null.
			if (result == null)
			{
				result = new Path();
				result.moveTo(point.x, point.y);
			}
			else
			{
				result.lineTo(point.x, point.y);
			}
		}

		return result;
	}

	/**
	 * Returns the bounds of the given points
	 *
	 * @param points a list of the points
	 * @return the bounds of the list of points
	 */
	public static RectF rectF(PointF... points)
	{
		RectBuilder builder = new RectBuilder();

		for (PointF point : points)
		{
			builder.add(point);
		}

		return builder.getRectF();
	}

	public static Matrix findFit(RectF src, RectF dst, float border)
	{
		// border is a fraction of dst removed from each side: 0.1 on a 200x100 dst shrinks it by
		// 20 horizontally and 10 vertically per side, giving a 160x80 target.
		return findFit(src,
				expand(dst,
						-dst.width() * border,
						-dst.height() * border));
	}

	private static RectF outerBounds(PointF[] points)
	{
		// Starts from an inverted, far-out box so the first point sets all four edges; an empty
		// array returns that inverted box unchanged.
		RectF rectF = new RectF(Integer.MAX_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, -Integer.MAX_VALUE);

		for (PointF point : points)
		{
			rectF.left = Math.min(rectF.left, point.x);
			rectF.right = Math.max(rectF.right, point.x);
			rectF.top = Math.min(rectF.top, point.y);
			rectF.bottom = Math.max(rectF.bottom, point.y);
		}

		return rectF;
	}

	/**
	 * Transforms a rectangle by using the specified matrix and returns the bounds of the transformed
	 * rectangle
	 *
	 * @param rectF the rectangle to transform
	 * @param dst   the matrix to use to transform the rectangle's points
	 * @return the bounds of the transformed rectangle
	 */
	public static RectF outerBounds(RectF rectF, Matrix dst)
	{
		// All four corners are mapped, because after a rotation any corner can become the extreme
		// in either axis.
		return outerBounds(MatrixUtils.transform(new PointF[]{
				new PointF(rectF.left, rectF.top),
				new PointF(rectF.right, rectF.top),
				new PointF(rectF.right, rectF.bottom),
				new PointF(rectF.left, rectF.bottom)
		}, dst));
	}

	public static Rect expand(Rect rectF, float border)
	{
		// Goes through toRect, which truncates toward zero, so a fractional border grows only the
		// left and top: (10,10,20,20) with 0.5 becomes (9.5,9.5,20.5,20.5) and then (9,9,20,20).
		return toRect(expand(toRectF(rectF), border));
	}

	public static RectF expand(RectF rectF, float border)
	{
		return expand(rectF, border, border);
	}

	public static RectF move(RectF src, float headX, float headY)
	{
		RectF result = new RectF(src);

		result.left += headX;
		result.right += headX;
		result.top += headY;
		result.bottom += headY;

		return result;
	}

	public static RectF expand(RectF rectF, float borderX, float borderY)
	{
		// Negative borders shrink the rectangle; findFit uses this to inset its target box.
		RectF result = new RectF(rectF);
		result.left -= borderX;
		result.right += borderX;
		result.top -= borderY;
		result.bottom += borderY;

		return result;
	}

	public static Rect expand(Rect rectF, int dx, int dy)
	{
		Rect result = new Rect(rectF);
		result.left -= dx;
		result.right += dx;
		result.top -= dy;
		result.bottom += dy;

		return result;
	}

	public static Matrix findFit(Bitmap layer, Bitmap canvas)
	{
		// Builds a matrix that scales the layer bitmap to fit inside the canvas bitmap, keeping
		// its aspect ratio and centered.
		return findFit(
				new Rect(0, 0, layer.getWidth(), layer.getHeight()),
				new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
	}

	public static Matrix findFit(Rect src, Rect dst)
	{
		return findFit(toRectF(src), toRectF(dst));
	}

	public static Matrix findFit(RectF src, RectF dst)
	{
		// If src is relatively wider than dst, the horizontal midlines are matched so the widths
		// agree and the height follows at the same scale; otherwise the vertical midlines are
		// matched. Example: 400x100 into 200x200 matches (0,50)-(400,50) to (0,100)-(200,100), a
		// scale of 0.5 that leaves a 200x50 band centered at y 100.
		if (src.width() / src.height() > dst.width() / dst.height())
		{
			return line2line(new PointF(src.left, (src.top + src.bottom) / 2),
					new PointF(src.right, (src.top + src.bottom) / 2),
					new PointF(dst.left, (dst.top + dst.bottom) / 2),
					new PointF(dst.right, (dst.top + dst.bottom) / 2));
		}
		else
		{
			return line2line(new PointF((src.left + src.right) / 2, src.top),
					new PointF((src.left + src.right) / 2, src.bottom),
					new PointF((dst.left + dst.right) / 2, dst.top),
					new PointF((dst.left + dst.right) / 2, dst.bottom));

		}
	}

	/**
	 * Returns a copy with the coordinates swapped where needed, so left is at most right and top
	 * is at most bottom, as after getNewDirection in the reversed quadrants.
	 */
	public static RectF orderRect(RectF src)
	{
		RectF result = new RectF(src);
		if (result.left > result.right)
		{
			float temp = result.left;
			result.left = result.right;
			result.right = temp;
		}
		if (result.top > result.bottom)
		{
			float temp = result.top;
			result.top = result.bottom;
			result.bottom = temp;
		}

		return result;
	}

	public static RectF findFit(int src, int src1, int dst, int dst1)
	{
		return findFit((float) src, (float) src1, (float) dst, (float) dst1);
	}

	public static RectF findFit(float srcWidth, float srcHeight, float dstWidth, float dstHeight)
	{
		Matrix matrix = GeometryUtils.findFit(
				new RectF(0, 0, srcWidth, srcHeight),
				new RectF(0, 0, dstWidth, dstHeight)
		);

		// Only the fitted size is kept: mapping (0,0) and (w,h) and subtracting gives the scaled
		// extent, so 400x100 inside 200x200 returns (0,0,200,50).
		PointF[] points = MatrixUtils.transform(new PointF[]
						{new PointF(0, 0), new PointF(srcWidth, srcHeight)},
				matrix
		);

		PointF topLeftScr = points[0];
		PointF bottomRightSrc = points[1];

		return new RectF(0, 0, bottomRightSrc.x - topLeftScr.x, bottomRightSrc.y - topLeftScr.y);
	}

	public static Matrix line2line(PointF s1, PointF e1, PointF s2, PointF e2)
	{
		// Identical segments return the identity matrix before any distance or angle is computed.
		if (s1.x == s2.x && s1.y == s2.y && e1.x == e2.x && e1.y == e2.y)
		{
			return new Matrix(); // identity
		}

		double srcDistance = distance(s1, e1);
		double dstDistance = distance(s2, e2);

		// The matrix is a similarity: one uniform scale, the ratio of the lengths, plus a rotation
		// and a translation that together carry s1 to s2 and e1 to e2.
		double scale = dstDistance / srcDistance;

		PointF srcVector = new PointF(e1.x - s1.x, e1.y - s1.y);
		PointF dstVector = new PointF(e2.x - s2.x, e2.y - s2.y);
		double cosA = (srcVector.x * dstVector.x + srcVector.y * dstVector.y) / (srcDistance * dstDistance);

		// Two horizontal vectors are treated as having no rotation between them.
		if (srcVector.y == 0 && dstVector.y == 0)
		{
			cosA = 1;
		}

		// Rounding can push the dot-product cosine just past plus or minus 1, which would make the
		// square root below NaN; the clamp keeps it in range.
		if (cosA > 1.0)
		{
			cosA = 1.0;
		}
		else if (cosA < -1.0)
		{
			cosA = -1.0;
		}

		double sinA = Math.sqrt(1 - cosA * cosA);

		// sqrt only gives a non-negative sine, so the sign of the 2D cross product decides whether
		// the rotation is counterclockwise or clockwise in these coordinates.
		if (srcVector.x * dstVector.y - srcVector.y * dstVector.x < 0)
		{
			sinA = -sinA;
		}

		Matrix matrix = new Matrix();

		// scale rotate and translate before
		matrix.setValues(
				new float[]
						{
								(float) (scale * cosA),
								(float) (-scale * sinA),
								(float) (s2.x - scale * cosA * s1.x + scale * sinA * s1.y),

								(float) (scale * sinA),
								(float) (scale * cosA),
								(float) (s2.y - scale * sinA * s1.x - scale * cosA * s1.y),

								0, 0, 1
						});

		return matrix;
	}

	public static PointF[] getMiddles(RectF rectF)
	{
		PointF[] corners = getCorners(rectF);
		return getMiddles(corners);
	}

	public static PointF[] getMiddles(PointF[] corners)
	{
		// Midpoints of the edges from corner i to corner i+1, wrapping after the last; for
		// getCorners input that gives the top, right, bottom and left midpoints in that order.
		PointF[] middles = new PointF[4];

		for (int i = 0; i < middles.length; i++)
		{
			PointF corner1 = corners[i % 4];
			PointF corner2 = corners[(i + 1) % 4];

			middles[i] = middle(corner1, corner2);
		}

		return middles;
	}

	public static PointF[] getCorners(Transformable obj)
	{

		// Local bound corners are mapped through the object's position, giving its four
		// world-space corners, which may form a rotated quad.
		return MatrixUtils.transform(getCorners(obj.getAbsoluteBounds()),
						obj.getPosition());
	}

	public static PointF[] getCorners(Rect rect)
	{
		return getCorners(new RectF(rect));
	}

	public static PointF[] getCorners(RectF rectF)
	{
		// The order top-left, top-right, bottom-right, bottom-left is relied on by every caller
		// that walks edges with (i + 1) % 4.
		return new PointF[]{
				new PointF(rectF.left, rectF.top),
				new PointF(rectF.right, rectF.top),
				new PointF(rectF.right, rectF.bottom),
				new PointF(rectF.left, rectF.bottom)
		};
	}

	public static float distance(PointF p1, PointF p2)
	{
		return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}

	public static float distance(PointF start, PointF end, PointF point)
	{
		float length = GeometryUtils.distance(start, end);

		// Point-to-segment distance: the segment is mapped onto the x axis from 0 to length. A
		// projection before 0 or beyond length measures to the nearer endpoint, and otherwise the
		// perpendicular |y| is used. Segment (0,0)-(10,0): point (13,4) is 5 from the end, and
		// (5,3) gives 3.
		Matrix m = MatrixUtils.poly2poly(
				new PointF[] { start, end, new PointF(0, 0), new PointF(length, 0) });

		PointF city = MatrixUtils.transform(point, m);
		float result;
		if (city.x < 0)
		{
			result = GeometryUtils.distance(start, point);
		}
		else if (city.x > length)
		{
			result = GeometryUtils.distance(end, point);
		}
		else
		{
			result = Math.abs(city.y);
		}

		return result;
	}

	public static float vectorSize(float x, float y)
	{
		return (float) Math.sqrt((Math.pow(x, 2) + Math.pow(y, 2)));
	}

	public static PointF middle(
			PointF corner1,
			PointF corner2)
	{
		return new PointF((corner1.x + corner2.x) / 2, (corner1.y + corner2.y) / 2);
	}

	public static Rect toRect(RectF src)
	{
		Rect result = new Rect();

		// The int cast truncates toward zero: left -0.5 becomes 0 and right 1.7 becomes 1, while
		// toOutRect gives -1 and 2 for the same values.
		result.left = (int) src.left;
		result.top = (int) src.top;
		result.right = (int) src.right;
		result.bottom = (int) src.bottom;

		return result;
	}

	public static RectF toRectF(Rect src)
	{
		return new RectF(src.left, src.top, src.right, src.bottom);
	}

	public static Rect toOutRect(RectF srcRect)
	{
		// A null input gives null, so callers can pass the result of union or intersect straight
		// through.
		if (srcRect == null)
		{
			return null;
		}

		Rect result = new Rect();

		result.left = (int) Math.floor(srcRect.left);
		result.top = (int) Math.floor(srcRect.top);
		result.right = (int) Math.ceil(srcRect.right);
		result.bottom = (int) Math.ceil(srcRect.bottom);

		return result;
	}

	public static PointF intersectionPoint(PointF a1, PointF a2, PointF b1, PointF b2)
	{
		return GeometryUtils.intersectionPoint(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y);
	}

	/**
	 * Gets the intersection point between the a and b lines
	 */
	public static PointF intersectionPoint(
			float x1, float y1,
			float x2, float y2,
			float x3, float y3,
			float x4, float y4
	)
	{
		// d is the determinant of the two direction vectors and is zero for parallel lines. If the
		// numerators are also zero the coordinates are NaN and null is returned; otherwise they
		// come back infinite.
		float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		float x = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4)) / d;
		float y = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / d;

		return Float.isNaN(x) || Float.isNaN(y) ? null : new PointF(x, y);
	}

	/**
	 * This method checks if the lines intersect within the line segments. it is different from the return points because intersection point will be on the continuation of the line
	 */
	public static boolean lineIntersect(
			float x1, float y1,
			float x2, float y2,
			float x3, float y3,
			float x4, float y4
	)
	{
		float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
		float x = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4)) / d;
		float y = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / d;

		// The same determinant solution, followed by inclusive range checks of the crossing point
		// against both segments' x and y extents, so segments that only touch at an endpoint still
		// count.
		return !(Float.isNaN(x) || Float.isNaN(y)) &&
				(x1 >= x2 ? (x2 <= x && x <= x1) : (x1 <= x && x <= x2)) &&
				(y1 >= y2 ? (y2 <= y && y <= y1) : (y1 <= y && y <= y2)) &&
				(x3 >= x4 ? (x4 <= x && x <= x3) : (x3 <= x && x <= x4)) &&
				(y3 >= y4 ? (y4 <= y && y <= y3) : (y3 <= y && y <= y4));
	}

	public static boolean canvasContainsObj(Rect obj, Matrix objMatrix, Rect canvas)
	{
		return canvasContainsObj(toRectF(obj), objMatrix, toRectF(canvas));
	}

	public static boolean canvasContainsObj(RectF obj, Matrix objMatrix, RectF canvas)
	{
		// True as soon as a transformed object corner lies in the canvas, using RectF.contains,
		// which excludes the right and bottom edges, or as soon as any object edge crosses any
		// canvas edge; all 16 edge pairs are tried.
		PointF[] points = MatrixUtils.transform(getCorners(obj), objMatrix);

		for (PointF point : points)
		{
			if (canvas.contains(point.x, point.y))
			{
				return true;
			}
		}

		PointF[] canvasPoints = getCorners(canvas);

		for (int i = 0; i < points.length; i++)
		{
			for (int j = 0; j < points.length; j++)
			{
				PointF startObj = points[i];
				PointF endObj = points[(i + 1) % 4];
				PointF startCanvas = canvasPoints[j];
				PointF endCanvas = canvasPoints[(j + 1) % 4];

				if (lineIntersect(
						startObj.x, startObj.y, endObj.x, endObj.y,
						startCanvas.x, startCanvas.y, endCanvas.x, endCanvas.y
				))
				{
					return true;
				}
			}
		}

		return false;
	}

	public static int findScaleQuality(Matrix layerOnCanvas)
	{
		// mapRadius(1) gives the matrix's average scale. The result is the largest n for which
		// halving n times still leaves at least that scale: 1.0 gives 0, 0.3 gives 1 because 0.5
		// is at least 0.3 but 0.25 is not, and 0.1 gives 3.
		float scale = layerOnCanvas.mapRadius(1);
		int cnt = 1;
		for (;;cnt++)
		{
			if ((1.0 / Math.pow(2, cnt) < scale))
			{
				return cnt - 1;
			}
		}
	}

	public static int findClosest(PointF[] corners, PointF point)
	{
		int closestCornerIndex = -1;
		// Returns the index of the nearest point, keeping the first on ties because the comparison
		// is strict; an empty array gives -1.
		float foundDistance = Integer.MAX_VALUE;

		for (int i = 0, cornersLength = corners.length; i < cornersLength; i++)
		{
			PointF corner = corners[i];
			float currentDistance = distance(corner, point);
			if (currentDistance < foundDistance)
			{
				foundDistance = currentDistance;
				closestCornerIndex = i;
			}
		}
		return closestCornerIndex;
	}

	public static int findClosest(PointF[] corners, PointF point, float radius)
	{
		// Same nearest point, but -1 is returned when it lies farther than radius.
		int i = findClosest(corners, point);
		if (i != -1)
		{
			PointF corner = corners[i];
			if (distance(corner, point) <= radius)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * The index i means the edge from corner i to the next corner, wrapping to 0 after the last;
	 * edges farther than radius are skipped, and -1 means none qualified.
	 */
	public static int findClosestSide(PointF[] corners, PointF region, float radius)
	{
		int foundSide = -1;
		float foundDistance = -1;
		for (int i = 0; i < corners.length; i++)
		{
			PointF start = corners[i];
			PointF end = corners[i + 1 == corners.length ? 0 : i + 1];
			float cornerDistance = distance(start, end, region);
			if (cornerDistance > radius)
			{
				continue;
			}
			if (foundSide == -1 || cornerDistance < foundDistance)
			{
				foundSide = i;
				foundDistance = cornerDistance;
			}
		}

		return foundSide;
	}

	public static RectF getBounds(View v)
	{
		int locs[] = new int[2];
		// Screen coordinates combined with the view's laid-out size; before layout the width and
		// height are 0.
		v.getLocationOnScreen(locs);
		return new RectF(locs[0], locs[1], locs[0] + v.getWidth(), locs[1] + v.getHeight());
	}

	public static RectF getBounds(Path path) {
		RectF result = new RectF();
		path.computeBounds(result, true);
		return result;
	}

	public static Region toRegion(Path path)
	{
		RectF bigBounds = getBounds(path);
		Region region = new Region();
		// The clip is the truncated bounds, so bounds (0.5,0.5,10.5,10.5) clip at (0,0,10,10),
		// while toFullRegion clips at (0,0,11,11).
		region.setPath(path, new Region(toRect(bigBounds)));
		return region;
	}

	public static PointF[] orderPoints(PointF[] src)
	{
		List<PointF> points = new ArrayList<PointF>();
		points.addAll(Arrays.asList(src));

		// Sorts a copy by y, so the caller's array keeps its order. At least four points are
		// needed, and any beyond the fourth are dropped.
		Collections.sort(points, new Comparator<PointF>()
		{
			@Override
			public int compare(PointF lhs, PointF rhs)
			{
				return ((Float)lhs.y).compareTo(rhs.y);
			}
		});

		PointF point1 = points.get(0);
		PointF point2 = points.get(1);
		PointF point3 = points.get(2);
		PointF point4 = points.get(3);

		// The two highest points are ordered left to right and the two lowest right to left,
		// giving top-left, top-right, bottom-right, bottom-left, the same order getCorners uses.
		if (point1.x > point2.x)
		{
			PointF temp = point1;
			point1 = point2;
			point2 = temp;
		}

		if (point3.x < point4.x)
		{
			PointF temp = point3;
			point3 = point4;
			point4 = temp;
		}

		return new PointF[] { point1, point2, point3, point4 };
	}

	public static Path getTextPath(String text) {
		return getTextPath(text, new Paint());
	}

	public static Path getTextPath(String text, float tsize) {
		Paint paint = new Paint();
		paint.setTextSize(tsize);
		return getTextPath(text, paint);
	}

	public static Path getTextPath(String text, Paint paint) {
		// Copies the paint so the caller's paint is not changed. The baseline is placed at -ascent
		// so the glyph tops start near y 0, and x starts at the font's leading value.
		TextPaint tp = new TextPaint(paint);
		Path textPath = new Path();
		tp.getTextPath(text, 0, text.length(),
				tp.getFontMetrics().leading, -tp.ascent(), textPath);
		return textPath;
	}

	public static Path toPath(RectF rect) {
		Path path = new Path();
		path.addRect(rect, Path.Direction.CW);
		return path;
	}

	public static RectF getOuterBounds(RectF rect, Matrix pos) {
		// Transforms the rectangle's outline and takes the path's bounds, giving the axis-aligned
		// box around the transformed rectangle, like outerBounds(RectF, Matrix).
		Path path = new Path();
		path.addRect(rect, Path.Direction.CW);
		path.transform(pos);
		return GeometryUtils.getBounds(path);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static DisplayMetrix getDisplayMetrics(Context context)
	{
		DisplayMetrix result = new DisplayMetrix();
		Configuration config = context.getResources().getConfiguration();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display d = windowManager.getDefaultDisplay();
		result.rotation = d.getRotation();
		// Starts from a natural portrait orientation. It switches to landscape when the screen is
		// unrotated or upside down but reports landscape, or is turned 90 or 270 degrees but
		// reports portrait.
		result.deviceDefaultOrientation = Configuration.ORIENTATION_PORTRAIT;

		if ((result.rotation == Surface.ROTATION_0
				|| result.rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE
				||
				(result.rotation == Surface.ROTATION_90
						|| result.rotation == Surface.ROTATION_270) &&
						config.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			result.deviceDefaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// These are the metrics of the area available to the app; the real size below covers the
		// whole display, and the difference between the two gives the bar size.
		d.getMetrics(displayMetrics);

		result.height = displayMetrics.heightPixels;
		result.width = displayMetrics.widthPixels;
		result.realHeight = result.height;
		result.realWidth = result.width;

		if (hasJellyBeanMR1())
		{
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getRealMetrics(realDisplayMetrics);

			result.realHeight = realDisplayMetrics.heightPixels;
			result.realWidth = realDisplayMetrics.widthPixels;
		}
		else
		{
			Method mGetRawH = null;
			Method mGetRawW = null;
			// Before API 17 the raw size is read through reflection, and any failure leaves
			// realWidth and realHeight equal to the app size set above.
			try
			{
				mGetRawH = Display.class.getMethod("getRawHeight");
				mGetRawW = Display.class.getMethod("getRawWidth");
				result.realHeight = (Integer) mGetRawH.invoke(d);
				result.realWidth = (Integer) mGetRawW.invoke(d);
			}
			catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e)
			{
				// keep the non-raw size when the raw size is not available
			}
		}

		// A width difference covers a side bar in landscape, and a positive height difference
		// overrides it for a bottom bar. Example: real 1080x1920 against app 1080x1794 gives 126.
		result.navigationBarHeight = result.realWidth - result.width;
		if (result.realHeight - result.height > 0)
		{
			result.navigationBarHeight = result.realHeight - result.height;
		}

		return result;
	}

	public static boolean hasJellyBeanMR1()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static Size fitToMax(float width, float height, float maxWidth, float maxHeight)
	{
		// Sizes strictly smaller than the box in both axes are returned unchanged; otherwise
		// fitInside scales them, so 4000x3000 within 1024x1024 becomes 1024x768.
		if (width < maxWidth && height < maxHeight)
		{
			return new Size(width, height);
		}

		return fitInside(width, height, maxWidth, maxHeight);
	}

	public static Size fitInside(float width, float height, float maxWidth, float maxHeight)
	{
		float newHeight;
		float newWidth;
		// Keeps the aspect ratio and touches the box on one axis: a source relatively wider than
		// the box takes the full max width, and otherwise the full max height. Smaller sources are
		// scaled up as well.
		if (width / height > maxWidth / maxHeight)
		{
			newWidth = maxWidth;
			newHeight = height * newWidth / width;
		}
		else
		{
			newHeight = maxHeight;
			newWidth = width * newHeight / height;
		}

		return new Size(newWidth, newHeight);
	}

	public static Rect fitRect(
			Rect rect1,
			int width,
			int height
	)
	{

		int newWidth;
		int newHeight;
		// The ratios are compared in floating point, so aspects like 3/2 and 1/1 stay distinct
		// and the fit picks the right axis.
		if ((float) rect1.width() / rect1.height() > (float) width / height)
		{
			newHeight = rect1.height();
			// Multiplying before dividing keeps integer precision, and the halving below truncates
			// again. Example: a 300x100 rect with aspect 4:3 gives newWidth 4*100/3 = 133,
			// centered at x 150 as 84..216, which is 132 wide.
			newWidth = width * newHeight / height;
		}
		else
		{
			newWidth = rect1.width();
			newHeight = height * newWidth / width;
		}

		return new Rect(
				rect1.centerX() - newWidth / 2,
				rect1.centerY() - newHeight / 2,
				rect1.centerX() + newWidth / 2,
				rect1.centerY() + newHeight / 2
		);
	}

	public static float diagonal(RectF rect1)
	{
		return GeometryUtils.distance(
				new PointF(rect1.left, rect1.top),
				new PointF(rect1.right, rect1.bottom));
	}
	public static RectF fitRect(
			RectF rect1,
			float width,
			float height
	)
	{
		float newWidth;
		float newHeight;
		// The float version of fitRect: the largest box with the width:height ratio that fits in
		// rect1, centered; 300x100 with 4:3 gives 133.33x100.
		if (rect1.width() / rect1.height() > width / height)
		{
			newHeight = rect1.height();
			newWidth = width * newHeight / height;
		}
		else
		{
			newWidth = rect1.width();
			newHeight = height * newWidth / width;
		}

		return new RectF(
				rect1.centerX() - newWidth / 2,
				rect1.centerY() - newHeight / 2,
				rect1.centerX() + newWidth / 2,
				rect1.centerY() + newHeight / 2
		);
	}

	public static RectF rectFromPoints(PointF point1, PointF point2) {
		float left = Math.min(point1.x, point2.x);
		float top = Math.min(point1.y, point2.y);
		float right = Math.max(point1.x, point2.x);
		float bottom = Math.max(point1.y, point2.y);
		return new RectF(left, top, right, bottom);
	}

	public static RectF pointsToRect(PointF start, PointF end) {
		return new RectF(
				Math.min(start.x, end.x), Math.min(start.y, end.y),
				Math.max(start.x, end.x), Math.max(start.y, end.y)
		);
	}

	public static PointF getPosition(PathMeasure pathMeasure, float len) {
		float pos[] = new float[2];
		// getPosTan pins the distance to 0..path length, so values outside the path return an
		// endpoint.
		pathMeasure.getPosTan(len, pos, null);
		return new PointF(pos[0], pos[1]);
	}

	public static RectF getBounds(Transformable obj) {
		// World-space axis-aligned bounds of the object: its local bounds mapped through its
		// position matrix.
		return MatrixUtils.transformToRectF(obj.getAbsoluteBounds(), obj.getPosition());
	}

	public static Path circle(float x, float y, float radius) {
		Path path = new Path();
		path.addCircle(x, y, radius, Path.Direction.CW);
		return path;
	}

	public static SerializablePath serializablePathCircle(float x, float y, float radius) {
		SerializablePath path = new SerializablePath();
		path.addCircle(x, y, radius, Path.Direction.CW);
		return path;
	}

	public static float[] getCircle(float radius, int lim) {
		Path path = new Path();
		path.addCircle(0, 0, radius, Path.Direction.CW);
		PathMeasure pathMeasure = new PathMeasure(path, false);
		float length = pathMeasure.getLength();
		// The array holds the center (0,0), then lim points spaced evenly by arc length around the
		// circle, then the first perimeter point again, so lim + 2 points fill lim * 2 + 4 floats;
		// lim 4 gives 12 floats.
		float dlen = length / lim;
		float[] result = new float[lim * 2 + 4];
		int i = 0;
		result[i++] = 0;
		result[i++] = 0;
		for (int j = 0; j < lim; j++) {
			PointF pos = GeometryUtils.getPosition(pathMeasure, j * dlen);
			result[i++] = pos.x;
			result[i++] = pos.y;
		}
		PointF pos = GeometryUtils.getPosition(pathMeasure, 0);
		result[i++] = pos.x;
		result[i++] = pos.y;
		return result;
	}

	public static PointF mix(PointF start, PointF end, int v) {
		// v is a percentage: 0 returns start, 100 returns end, and 25 gives three quarters start
		// plus one quarter end; values outside 0..100 extrapolate.
		float mul1 = (100 - v) / 100.0f;
		float mul2 = v / 100.0f;
		return new PointF(start.x * mul1 + end.x * mul2, start.y * mul1 + end.y * mul2);
	}

	public static boolean shouldRescaleBufferSize(Context context) {
		Size size = GeometryUtils.getDisplaySize(context);
		boolean amazon = Build.MANUFACTURER.toLowerCase().contains("amazon");
		// True only when both display dimensions exceed 1000 px and the lowercased manufacturer
		// string contains the given name.
		return size.width() > 1000 && size.height() > 1000 && amazon;
	}

	public static RectF mix(RectF rect1, RectF rect2, float ratio) {
		// Here ratio weights rect1, so 1 returns rect1 and 0 returns rect2, the opposite of how
		// mix for points weights its end.
		return new RectF(rect1.left * ratio + rect2.left * (1 - ratio),
				rect1.top * ratio + rect2.top * (1 - ratio),
				rect1.right * ratio + rect2.right * (1 - ratio),
				rect1.bottom * ratio + rect2.bottom * (1 - ratio));
	}

	/**
	 * Filled by getDisplayMetrics: width and height are the app's usable pixels, realWidth and
	 * realHeight the full display, rotation a Surface constant, and deviceDefaultOrientation a
	 * Configuration orientation constant.
	 */
	public static class DisplayMetrix
	{
		public int width;
		public int height;
		public int navigationBarHeight;
		public int realWidth;
		public int realHeight;
		public int rotation;
		public int deviceDefaultOrientation;
	}
}
