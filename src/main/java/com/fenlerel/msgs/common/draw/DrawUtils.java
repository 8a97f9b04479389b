/*
 * Static helpers that build Paint objects and draw paths, centred text, shadows and selection
 * outlines onto Android canvases. Several helpers copy a Path, map it into device coordinates
 * themselves and draw it with an identity canvas matrix, so stroke widths and path effects are not
 * scaled by the canvas transform. The multi-paint drawPath overload draws shadows first, then the
 * fill, then a border-clipped stroke, delegating each layer to the single-paint drawPath or
 * drawShadow. The shared paints (XOR invert, dashed invert and the cached grid paints) are created
 * once and returned by reference, so a caller that changes one changes it for every other user.
 */
package com.fenlerel.msgs.common.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LayerRasterizer;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelXorXfermode;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.SparseArray;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.serialize.SerializableShadow;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.common.transform.Transformable;

public class DrawUtils {
	/**
	 * Built during class initialisation. dashedInvertPaint must stay declared after this field,
	 * because buildDashedInvertPaint copies it and would otherwise see null.
	 */
	public static final Paint					invertPaint				= buildInvertPaint();
	public static final Paint					dashedInvertPaint		= buildDashedInvertPaint();
	/**
	 * Cache of grid paints keyed by the squareSize argument. It is filled lazily by
	 * getBackgroundGridPaint and never cleared.
	 */
	public static final SparseArray<Paint>	backgroundGridPaints 	= new SparseArray<Paint>();
	/**
	 * Colour matrix that passes red, green and blue through unchanged and sets alpha to 0 for
	 * every pixel it filters.
	 */
	public static final ColorMatrixColorFilter FILTER = new ColorMatrixColorFilter(new float[]{
		1,0,0,0,0,
		0,1,0,0,0,
		0,0,1,0,0,
		0,0,0,0,0
	});
	

	/**
	 * Returns a fresh default Paint that carries the given Porter-Duff transfer mode. A null mode
	 * leaves the default transfer mode in place.
	 */
	public static Paint mode(PorterDuff.Mode mode){
		Paint result = new Paint();
		
		if(mode != null)
			result.setXfermode(new PorterDuffXfermode(mode));
		
		return result;
	}
	
	public static Paint colorFilter(ColorFilter colorFilter){
		Paint result = new Paint();
		result.setColorFilter(colorFilter);
		return result;
	}
	
	public static void drawNormal(Canvas target, Path path, Paint paint){
		drawNormal(target, new Matrix(), path, paint);
	}
	
	/**
	 * Draws in device space. The copy is mapped by position combined with the canvas's current
	 * matrix through MatrixUtils.concat, then drawn with an identity matrix so the paint's stroke
	 * width and effects stay in pixels. save/restore puts the canvas matrix back, and the caller's
	 * path is left untouched.
	 */
	public static void drawNormal(Canvas target, Matrix position, Path path, Paint paint){
		Path copy = new Path(path);
		copy.transform(MatrixUtils.concat(position, target));
		target.save();
		target.setMatrix(new Matrix());
		target.drawPath(copy, paint);
		target.restore();
	}
	
	public static Paint alpha(int alpha){
		return alpha(alpha, new Paint());
	}
	
	public static Paint alpha(int alpha, Paint paint){
		paint.setAlpha(alpha);
		return paint;
	}
	
	/**
	 * Unlike drawNormal, the canvas matrix stays in effect here, so the path is mapped by world
	 * and then by the canvas matrix. Working on a copy keeps the caller's path unchanged.
	 */
	public static void drawPath(Canvas canvas, Matrix world, Path path, Paint paint){
		Path copy = new Path(path);
		copy.transform(world);
		canvas.drawPath(copy, paint);
	}
	
	public static interface CanvasCallback {
		public void use(Canvas canvas);
	}
	
	/**
	 * Runs the callback with the canvas matrix replaced by position combined with the current
	 * matrix, and restores the previous state afterwards. The callback must keep its own save and
	 * restore calls balanced, or this restore pops the wrong state.
	 */
	public static void transform(Canvas target, Matrix position, CanvasCallback canvasCallback){
		target.save();
		target.setMatrix(MatrixUtils.concat(position, target));
		canvasCallback.use(target);
		target.restore();
	}
	
	/**
	 * Each channel ranges over 0 to 255, because Math.random() * 256 is always below 256 before
	 * truncation.
	 */
	public static int randomColor(int alpha){
		return Color.argb(alpha, (int)(Math.random() * 256), (int)(Math.random() * 256), (int)(Math.random() * 256));
	}

	/**
	 * Each call returns a new copy of the XOR invert paint with a 1 dp stroke and a dash of 5 dp
	 * on and 5 dp off. The dash phase steps every 100 ms through 0 to 9, so periodic redraws move
	 * the dashes. Example: at a clock value of 123456 ms the phase is 1234 % 10 = 4.
	 */
	public static Paint buildClipperPaint(){
		Paint 			clipperPaint 	= new Paint(getInvertPaint());
		clipperPaint.setStrokeWidth(GeometryUtils.dpToPx(1f));
		long current = System.currentTimeMillis();
		clipperPaint.setPathEffect(new DashPathEffect(new float[]{GeometryUtils.dpToPx(5f), GeometryUtils.dpToPx(5f)}, (current / 100) % 10));
		return clipperPaint;
	}
	
	public static Paint getInvertPaint(){
		return invertPaint;
	}
	
	/**
	 * Anti-aliased 2 dp stroke paint whose pixels are combined with the destination by an XOR
	 * against white through PixelXorXfermode.
	 */
	private static Paint buildInvertPaint(){
		Paint invertPaint = new Paint();
		invertPaint.setXfermode(new PixelXorXfermode(Color.WHITE));
		invertPaint.setAntiAlias(true);
		invertPaint.setStyle(Paint.Style.STROKE);
		invertPaint.setStrokeWidth(GeometryUtils.dpToPx(2f));
		return invertPaint;
	}
	
	public static Paint getDashedInvertPaint(){
		return dashedInvertPaint;
	}
	
	public static Paint getBackgroundGridPaint(){
		return getBackgroundGridPaint(15);
	}
	
	/**
	 * Builds the paint on the first request for a size. Every later call for that size returns the
	 * same Paint instance.
	 */
	public static Paint getBackgroundGridPaint(int squareSize) {
		if(backgroundGridPaints.indexOfKey(squareSize) < 0)
			backgroundGridPaints.put(squareSize, buildBackgroundGridPaint(squareSize));
		return backgroundGridPaints.get(squareSize);
	}
	
	/**
	 * Builds a checkerboard tile that is dpToPx(squareSize * 2) pixels on each side. The tile is
	 * white, with light grey top-left and bottom-right quarters, and the BitmapShader repeats it
	 * in both directions. Example: squareSize 15 gives a dpToPx(30) tile made of squares about 15
	 * dp wide.
	 */
	private static Paint buildBackgroundGridPaint(int squareSize) {
		Bitmap gridImage = Bitmap.createBitmap(GeometryUtils.dpToPx(squareSize * 2), GeometryUtils.dpToPx(squareSize * 2), Bitmap.Config.RGB_565);
		gridImage.eraseColor(Color.WHITE);
		Canvas gridCanvas = new Canvas(gridImage);
		gridCanvas.drawRect(new Rect(0,0,gridImage.getWidth() / 2,gridImage.getHeight() / 2), SerializablePaint.fill(Color.LTGRAY).getPaint());
		gridCanvas.drawRect(new Rect(gridImage.getWidth()/2,gridImage.getHeight()/2,gridImage.getWidth(),gridImage.getHeight()), SerializablePaint.fill(Color.LTGRAY).getPaint());
		Paint result = new Paint();
		result.setShader(new BitmapShader(gridImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		return result;
	}
	
	private static Paint buildDashedInvertPaint(){
		// Requires invertPaint to be initialised already. The copy adds a fixed 5 dp dash with
		// phase 0.
		Paint dashedInvertPaint = new Paint(invertPaint);
		dashedInvertPaint.setPathEffect(new DashPathEffect(new float[]{GeometryUtils.dpToPx(5f), GeometryUtils.dpToPx(5f)}, 0));
		return dashedInvertPaint;
	}
	
	/**
	 * Returns a copy of base whose colour filter is replaced by one built from transform. base
	 * itself is not modified.
	 */
	public static Paint paint(Paint base, ColorMatrix transform){
		Paint result = new Paint(base);
		
		result.setColorFilter(new ColorMatrixColorFilter(transform));
		
		return result;
	}
	
	/**
	 * Converts the text to an outline path, measures it, and moves it so its bounding box is
	 * centred in position, using the matrix poly2poly builds from the origin and the computed
	 * point. Subtracting textBounds.top lifts the path from its baseline origin. Example: a
	 * 200x100 box at (0,0) with text bounds 80 wide, 20 tall and top -15 gives a shift of (60,
	 * 55).
	 */
	public static void text(float size, int fill, String text, RectF position, Canvas canvas){
		TextPaint textPaint 	= new TextPaint();
		textPaint.setTextSize(size);
		textPaint.setColor(fill);
		textPaint.setAntiAlias(true);
		
		Path textPath = GeometryUtils.getTextPath(text, textPaint);
		RectF textBounds = GeometryUtils.getBounds(textPath);
		Matrix toCenter 		 = MatrixUtils.poly2poly(
			new PointF[] {
				new PointF(0,0), new PointF(
					position.left + (position.width() - textBounds.width()) / 2,
					position.top + (position.height() - textBounds.height()) / 2 - textBounds.top
				)
			}
		);
		textPath.transform(toCenter);
		
		canvas.drawPath(textPath, textPaint);
	}

	/**
	 * The offset assumes clear starts at (0,0). A rect with another origin ends up shifted by its
	 * own left and top, because the translation is applied on top of them.
	 */
	public static void drawRect(Canvas canvas, int w, int h, RectF clear, int color, int size) {
		Matrix toCenter 		= MatrixUtils.getTranslation((w - clear.width()) / 2, (h - clear.height()) / 2);
		Path clearPath			= MatrixUtils.transform(clear, toCenter);
		canvas.drawPath(clearPath, SerializablePaint.stroke(color, size).getPaint());
	}
	
	public static void drawPath(Canvas canvas, Path path, SerializablePaint fill, SerializablePaint stroke, SerializableShadow shadow) {
		drawPath(canvas, path, fill, null, stroke, null, shadow);
	}
	
	public static void drawPath(Canvas canvas, Path path, SerializablePaint fill, SerializableGradient fillGradient, SerializablePaint stroke, SerializableGradient strokeGradient, SerializableShadow shadow){
		drawPath(canvas, path, fill, fillGradient, null, stroke, strokeGradient, null, shadow);
	}
	
	/**
	 * Shadows are drawn first so they lie beneath the shape, then the fill, then the stroke
	 * clipped by its border setting. A null fill or stroke skips both that layer and its shadow,
	 * and a null shadow skips only the shadows.
	 */
	public static void drawPath(Canvas canvas, Path path, SerializablePaint fill, SerializableGradient fillGradient, Texture fillTex, SerializablePaint stroke, SerializableGradient strokeGradient, Texture strokeTex, SerializableShadow shadow){
		// Bounds are computed once and passed to every gradient, so fill, stroke and shadows share
		// one gradient frame.
		RectF pathBounds = GeometryUtils.getBounds(path);
		if(shadow != null  && fill != null)
			drawShadow(canvas, path, pathBounds, fill, fillGradient, fillTex, shadow);
		if(shadow != null && stroke != null)
			drawShadow(canvas, path, pathBounds, stroke, strokeGradient, strokeTex, shadow);
		if(fill != null)
			drawPath(canvas, path, pathBounds, fill, fillGradient, fillTex);
		if(stroke != null){
			SerializablePaint.Border.clip(canvas, path, stroke.getBorder());
			drawPath(canvas, path, pathBounds, stroke, strokeGradient, strokeTex);
		}
	}
	
	/**
	 * Source precedence: a gradient sized to pathBounds wins over a texture, which wins over the
	 * paint's solid colour (transparent when it has none). SRC mode replaces the destination
	 * pixels under the path instead of blending, so a translucent fill overwrites whatever is
	 * beneath, including a shadow just drawn.
	 */
	public static void drawPath(Canvas canvas, Path path, RectF pathBounds, SerializablePaint fill, SerializableGradient fillGradient, Texture fillTex) {
		Paint fillPaint = fill.getPaintNoColorSet();
		if(fillGradient != null)
			fillPaint.setShader(fillGradient.buildShader(pathBounds));
		else if(fillTex != null)
			fillPaint.setShader(fillTex.toShader());
		else
			fillPaint.setColor(fill.getSolidColor(Color.TRANSPARENT));
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawPath(path, fillPaint);
	}

	/**
	 * Starts from the same base paint as the fill. A gradient source becomes a copy recoloured
	 * with the shadow colour, and a texture is used as is; both get FILTER. Otherwise the solid
	 * colour is used. shadow.applyToPaint adds its settings last, before the SRC draw.
	 */
	public static void drawShadow(Canvas canvas, Path path, RectF pathBounds, SerializablePaint fill, SerializableGradient fillGradient, Texture fillTex, SerializableShadow shadow) {
		Paint shadowPaint = fill.getPaintNoColorSet();
		shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		if(fillGradient != null){
			Shader shadowShader = fillGradient.createShadowCopy(shadow.getColor()).buildShader(pathBounds);
			shadowPaint.setShader(shadowShader);
			shadowPaint.setColorFilter(FILTER);
		}
		else if(fillTex != null){
			shadowPaint.setShader(fillTex.toShader());
			shadowPaint.setColorFilter(FILTER);
		}
		else
			shadowPaint.setColor(fill.getSolidColor(Color.TRANSPARENT));
		shadow.applyToPaint(shadowPaint);
		canvas.drawPath(path, shadowPaint);
	}
	
	/**
	 * Builds an outline in screen space: the corners of the local bounds are mapped by the
	 * object's position and then by world2screen. Each corner adds a line from the previous point
	 * plus a 3 dp circle. addCircle adds a separate closed contour, so moveTo resumes the outline
	 * at the corner. The final lineTo closes the loop, which requires at least one corner.
	 */
	public static Path asFeedback(Transformable transformable, Matrix world2screen){
		PointF[] corners = GeometryUtils.getCorners(transformable.getAbsoluteBounds());
		corners = MatrixUtils.transform(corners, transformable.getPosition());
		corners = MatrixUtils.transform(corners, world2screen);
		
		Path path = new Path();
		
		path.moveTo(corners[0].x, corners[0].y);
		for(PointF corner : corners){
			path.lineTo(corner.x, corner.y);
			path.addCircle(corner.x, corner.y, GeometryUtils.dpToPx(3f), Path.Direction.CW);
			path.moveTo(corner.x, corner.y);
		}
		path.lineTo(corners[0].x, corners[0].y);
		
		return path;
	}

	public static LayerRasterizer createRasterizer(Shader shader) {
		Paint paintRasterizer = new Paint();
		paintRasterizer.setShader(shader);
		LayerRasterizer rasterizer = new LayerRasterizer();
		rasterizer.addLayer(paintRasterizer);
		return rasterizer;
	}

	/**
	 * Builds a square tile three stroke widths on a side, filled with fillColor, with one round
	 * point of pointColor at its centre. Example: stroke 4 gives a 12x12 bitmap with the dot at
	 * (6,6). A stroke of 0 gives a size of 0, which createBitmap rejects.
	 */
	public static Bitmap createPointPattern(int stroke, int blur, int fillColor, int pointColor) {
		Paint paintPoint = createPointPaint(stroke, blur);
		paintPoint.setColor(pointColor);
		Bitmap pattern = Bitmap.createBitmap((int)paintPoint.getStrokeWidth() * 3, (int)paintPoint.getStrokeWidth() * 3, Bitmap.Config.ARGB_8888);
		pattern.eraseColor(fillColor);
		Canvas patternCanvas = new Canvas(pattern);
		patternCanvas.drawPoint(pattern.getWidth() / 2, pattern.getHeight() / 2, paintPoint);
		return pattern;
	}

	/**
	 * blur is a percentage of the stroke width, used as the blur radius. Example: stroke 10 with
	 * blur 50 gives a 5 px radius, and blur 0 adds no mask filter. The colour starts as green
	 * until a caller sets it.
	 */
	public static Paint createPointPaint(int stroke, int blur) {
		Paint paintPoint = new Paint();
		paintPoint.setStrokeWidth(stroke);
		paintPoint.setStrokeCap(Paint.Cap.ROUND);
		paintPoint.setStrokeJoin(Paint.Join.ROUND);
		paintPoint.setAntiAlias(true);
		if(blur != 0)
			paintPoint.setMaskFilter(new BlurMaskFilter(paintPoint.getStrokeWidth() * blur / 100f, BlurMaskFilter.Blur.NORMAL));
		paintPoint.setColor(Color.GREEN);
		return paintPoint;
	}
	
	/**
	 * Same as fill(int), with the transfer mode added; mode is passed to PorterDuffXfermode
	 * without a null check.
	 */
	public static Paint fill(int fill, PorterDuff.Mode mode){
		Paint result = fill(fill);
		result.setXfermode(new PorterDuffXfermode(mode));
		return result;
	}
	
	public static Paint fill(int fill){
		Paint fillPaint = new Paint();
		fillPaint.setColor(fill);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setStrokeJoin(Paint.Join.BEVEL);
		fillPaint.setAntiAlias(true);
		return fillPaint;
	}
	
	/**
	 * width is used as given, in the caller's units, with no dp conversion.
	 */
	public static Paint stroke(int stroke, float width){
		Paint strokePaint = new Paint();
		strokePaint.setColor(stroke);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.BEVEL);
		strokePaint.setStrokeWidth(width);
		strokePaint.setAntiAlias(true);
		return strokePaint;
	}
	
	/**
	 * Screen width minus both margins, capped at maxWidth. Example: a 1080-pixel screen with
	 * margin 40 and max 800 gives min(1000, 800) = 800.
	 */
	public static int computeWidth(Context context, int maxWidth, int horizontalMargin){
		Size screen = GeometryUtils.getDisplaySize(context);
		return screen.getWidth() - 2 * horizontalMargin <= maxWidth ? screen.getWidth() - 2 * horizontalMargin : maxWidth;
	}
	
	public static int getNextColor(){
		return getNextColor(255);
	}
	
	/**
	 * Multiplying by 255 rather than 256 makes each channel range over 0 to 254, unlike
	 * randomColor.
	 */
	public static int getNextColor(int alpha){
		return Color.argb(alpha, (int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255));
	}

}
