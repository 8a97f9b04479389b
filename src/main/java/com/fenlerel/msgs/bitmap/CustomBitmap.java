/*
 * Wraps an Android Bitmap whose pixel buffer may be smaller than the logical width and height it
 * reports, keeping cb2b to map buffer pixels to logical coordinates. The factory methods size the
 * buffer (a quarter per side by default, limited in area) and build that matrix. buildCanvas lets
 * callers draw in logical units, drawOn paints the buffer back at logical scale, and getColor and
 * getAlphaBorders convert between the two spaces. A static counter logs logical area and image
 * count as sized bitmaps are created and recycled.
 */
package com.fenlerel.msgs.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.fenlerel.msgs.geometry.CannyEdgeDetector;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.size.Preset;
import com.fenlerel.msgs.size.Resolution;
import com.fenlerel.msgs.size.SizeCalculator;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.util.List;

public class CustomBitmap {
	
	public static final MsgsLogger	logger	= MsgsLogger.get(CustomBitmap.class);

	private static long	total	= 0;
	private static int totalImages = 0;
	/**
	 * Adds or subtracts the logical area w*h and one image from the running totals while holding
	 * the class lock, so concurrent creates and recycles update both counts together.
	 */
	private static void add(String name, int w, int h, boolean remove) {
		synchronized (CustomBitmap.class) {
			total += (remove ? -1 : 1) * w * h;
			totalImages += (remove ? -1 : 1);
			logger.debug((remove ? "[-]" : "[+] ") + totalImages + " " + name + "[" + w + "," + h + "] " + total);
		}
	}

	
	private String name;
	private int width, height;
	private Bitmap bitmap;
	/**
	 * Maps buffer pixel coordinates to logical coordinates; getColor inverts it to go from a
	 * logical position to a pixel.
	 */
	private Matrix cb2b;
	
	private CustomBitmap(String name, int w, int h, Bitmap bitmap, Matrix cb2b) {
		this.name = name;
		this.width = w;
		this.height = h;
		this.bitmap = bitmap;
		this.cb2b = cb2b;
	}

	public Matrix getCb2b() {
		return cb2b;
	}

	public Bitmap getPixelsBitmap() {
		return bitmap;
	}
	

	protected int getPixelsWidth() {
		return bitmap.getWidth();
	}

	protected int getPixelsHeight() {
		return bitmap.getHeight();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public Canvas buildCanvas() {
		return buildCanvas(new Matrix());
	}

	public Canvas buildCanvas(Matrix b2canvas) {
		Canvas canvas = new Canvas(bitmap);
		// Inverting cb2b and combining it with b2canvas makes drawing commands given in logical
		// units land on the right buffer pixels.
		canvas.setMatrix(MatrixUtils.concat(b2canvas, MatrixUtils.invert(cb2b)));
		return canvas;
	}
	
	public void drawOn(Canvas canvas) {
		drawOn(canvas, new Matrix(), CustomBitmapUtil.smooth());
	}

	public void drawOn(Canvas canvas, Matrix transform, Paint paint) {
		canvas.drawBitmap(bitmap, MatrixUtils.concat(cb2b, transform), paint);
	}
	
	public void eraseColor(int color) {
		bitmap.eraseColor(color);
	}
	
	public void recycle() {
		CustomBitmap.add(name, width, height, true);
		bitmap.recycle();
	}
	
	public int getColor(PointF pos) {
		PointF pixel = MatrixUtils.invert(pos, cb2b);
		// Positions that fall outside the buffer after inversion read as transparent instead of
		// failing in getPixel; positions inside are truncated to the pixel they land in.
		if (pixel.x < 0 || pixel.y < 0 || pixel.x >= bitmap.getWidth() || pixel.y >= bitmap.getHeight())
			return Color.TRANSPARENT;
		return bitmap.getPixel((int) pixel.x, (int) pixel.y);
	}
	
	public CustomBitmap copy() {
		// The copy uses the default factor, so its buffer is sized again from the logical size;
		// drawing through both matrices keeps logical coordinates aligned even if the two buffers
		// differ.
		CustomBitmap copy = createBitmap("Copy of " + name, width, height, Bitmap.Config.ARGB_8888);
		this.drawOn(copy.buildCanvas(new Matrix()), new Matrix(), CustomBitmapUtil.smooth());
		return copy;
	}
	
	public static CustomBitmap createBitmap(String name, int w, int h, Bitmap.Config config) {
		return createBitmap(name, w, h, config, 4);
	}
	
	public static CustomBitmap createBitmap(String name, int w, int h, Bitmap.Config config, int factor) {
		CustomBitmap.add(name, w, h, false);
		// Example: 4000x2000 with factor 4 gives a 1000x500 buffer, so cb2b scales each axis by 4;
		// scaleToMaxArea then applies the getMaxSize area limit.
		int bw = w / factor;
		int bh = h / factor;
		// the pixel buffer is limited to the area of an A4 page
		Size bb = Size.scaleToMaxArea(new Size(bw, bh), getMaxSize());
		
		Bitmap bitmap = Bitmap.createBitmap(bb.getWidth(), bb.height(), config);
			Matrix cb2b = MatrixUtils.poly2poly(
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new Rect(0, 0, w, h)
					);
			
		
		return new CustomBitmap(name, w, h, bitmap, cb2b);
	}
	
	public static CustomBitmap createBitmap(Bitmap bitmap) {
		// Wraps an existing bitmap as it is: logical size equals pixel size, the matrix is
		// identity, and the image is not added to the running totals.
		return new CustomBitmap("" + System.currentTimeMillis(), bitmap.getWidth(), bitmap.getHeight(), bitmap,
				new Matrix());
	}

	public static CustomBitmap createBitmap(File file) {
		return createBitmap(file, 2048, 2048);
	}

	public static CustomBitmap createBitmap(File file, int maxW, int maxH) {
		Size size = FileUtils.getSize(file);
		int scale = Size.getSamplerSize(size, new Size(maxW, maxH));

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The decoder downsamples by the getSamplerSize factor, and the decoded size becomes the
		// logical size of the new CustomBitmap it is drawn into.
		Bitmap srcbmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		CustomBitmap bitmap = createBitmap(file.getName(), srcbmp.getWidth(), srcbmp.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.buildCanvas().drawBitmap(srcbmp, new Matrix(), CustomBitmapUtil.smooth());
		return bitmap;
	}
	
	public static int getMaxSize() {
		float w = SizeCalculator.mmToPx(Preset.A4.getWidthInMM(), Resolution.dpi150.getDpi());
		float h = SizeCalculator.mmToPx(Preset.A4.getHeightInMM(), Resolution.dpi150.getDpi());
		return (int) (w * h);
	}


	
	public SerializablePath getAlphaBorders() {
		// Edges are traced on buffer pixels, merged into one path, then mapped through cb2b into
		// logical coordinates.
		List<SerializablePath> follow = new CannyEdgeDetector(bitmap).follow();
		SerializablePath total = new SerializablePath();
		for (SerializablePath path : follow)
			total.addPath(path);
		total.transform(cb2b);
		return total;
	}

}
