/*
 * BitmapShader that keeps its bitmap and exposes its local matrix as a Transformable position, so
 * an image can be placed, baked and cropped in world space. transform renders the current
 * placement back into the shader's own bitmap and resets the position. subshader crops a region
 * into a new shader that keeps the same world placement. release recycles the bitmap, after which
 * any method that reads the bitmap cannot be used.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.transform.Transformable;

public class ImageShader extends BitmapShader implements Transformable {
	public static final ImageShader transparent = new ImageShader(1, 1, Color.TRANSPARENT);
	private Bitmap bitmap;
	
	public ImageShader(int width, int height, int fill){
		this(width, height);
	}
	
	public ImageShader(int width, int height){
		this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}
	
	public ImageShader(Bitmap bitmap, Matrix position){
		this(bitmap);
		setPosition(position);
	}
	
	public ImageShader(Bitmap bitmap){
		this(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	}
	
	public ImageShader(Bitmap bitmap, Shader.TileMode tileX, Shader.TileMode tileY) {
		super(bitmap, tileX, tileY);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Bounds are in the bitmap's own pixel space, before the position matrix is applied.
	 */
	@Override
	public RectF getAbsoluteBounds() {
		return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}
	@Override
	public Matrix getPosition() {
		// Returns a new Matrix filled from the local matrix, so editing it does not move the
		// shader until setPosition is called.
		Matrix position = new Matrix();
		this.getLocalMatrix(position);
		return position;
	}
	@Override
	public void setPosition(Matrix position) {
		this.setLocalMatrix(position);
	}

	
	/**
	 * Bakes the position into the pixels. The shader is painted into util (erased to clearColor,
	 * which shows through transparent areas), then copied over bitmap with SRC, and the position
	 * is reset to identity. util is a separate bitmap because the shader reads bitmap while the
	 * result is being produced. util should match bitmap's size and both must be mutable.
	 */
	public void transform(int clearColor, Bitmap util){
		util.eraseColor(clearColor);
		Paint utilPaint = new Paint();
		utilPaint.setShader(this);
		new Canvas(util).drawPaint(utilPaint);
		Paint copyPaint = new Paint();
		copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		new Canvas(bitmap).drawBitmap(util, 0, 0, copyPaint);
		setPosition(new Matrix());
	}
	
	/**
	 * world2shader maps the world rect position onto the new bitmap. The image is drawn there with
	 * its own position, and the new shader gets the inverse matrix so it reappears at the same
	 * world location.
	 */
	public ImageShader subshader(Rect position) {
		Bitmap bitmap = Bitmap.createBitmap(position.width(), position.height(), Bitmap.Config.ARGB_8888);
		Matrix world2shader = MatrixUtils.poly2poly(position, bitmap);
		Canvas canvas = new Canvas(bitmap);
		canvas.setMatrix(world2shader);
		canvas.drawBitmap(this.getBitmap(), this.getPosition(), null);
		ImageShader shader = new ImageShader(bitmap);
		shader.setPosition(MatrixUtils.invert(world2shader));
		return shader;
	}

	public void release() {
		// The null and recycled checks make repeated calls harmless.
		if(bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
	}
}
