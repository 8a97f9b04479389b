/*
 * Pixels data: an optional ARGB bitmap plus the dataOnWorld matrix that places it in world space.
 * Most methods make a bitmap sized to an integer world rectangle and pair it with a matrix that
 * maps the bitmap onto that rectangle, so drawing through the inverse matrix lands in the right
 * pixels. A missing bitmap stands for empty data: bounds become empty and drawing does nothing.
 * The static helpers build such data from images, other data or bounds rectangles, and cap source
 * sizes in powers of two.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fenlerel.msgs.common.draw.ImageShader;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.transform.Transformable;

public class Pixels extends Data {
    public final static Size MAXIMUM = new Size(2048, 2048);
    private final Bitmap bitmap;

    public Pixels(){
    	super();
    	bitmap = null;
    }
    /**
     * Recycles at most once; afterwards the bitmap can no longer be drawn.
     */
    @Override
	public void release() {
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}	
	}

	public Pixels(int width, int height, int color) {
		if(width <= 0 || height <= 0){
			this.bitmap = null;
		}
		else{
			this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
	        // A freshly created ARGB_8888 bitmap is already transparent, so a zero color skips the
	        // fill.
	        if (color != 0) {
	            bitmap.eraseColor(color);
	        }
		}
    }

    public Pixels(Rect dataBounds) {
        this(dataBounds, Color.TRANSPARENT);
    }

    public Pixels(Rect dataBounds, int color) {
        this(dataBounds.width(), dataBounds.height(), color);
        // For bounds (100,50,300,150) this gives a 200x100 bitmap whose matrix maps it onto that
        // world rectangle; with no bitmap the matrix is the identity.
        Matrix world = (getBitmap() == null ? new Matrix() : MatrixUtils.poly2poly(getBitmap(), dataBounds));
        setDataOnWorld(world);
    }

    public Pixels(Bitmap bitmap) {
        this(bitmap, new Matrix());
    }

    public Pixels(Bitmap bitmap, Matrix dataOnWorld) {
        this.bitmap = bitmap;
        setDataOnWorld(dataOnWorld);
    }

    public Pixels(String id, Bitmap bitmap, Matrix dataOnWorld) {
        this.bitmap = bitmap;
        setId(id);
        setDataOnWorld(dataOnWorld);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

	@Override
	public Pixels crop(Rect crop, Matrix matrix) {
		// Combines the current position with the crop matrix, then re-renders the pixels
		// axis-aligned and clipped to the crop rectangle.
		Pixels ret = new Pixels(getBitmap(), MatrixUtils.concat(getDataOnWorld(), matrix));
        return ret.straightUp(crop);
	}
	
    @Override
    public Rect getWorldBounds() {
    	return (getBitmap() == null ? 
    			new Rect() : GeometryUtils.toOutRect(MatrixUtils.transformToRectF(new RectF(0, 0, getBitmap().getWidth(), getBitmap().getHeight()), getDataOnWorld())));
    }



    @Override
    public void draw(Canvas canvas) {
        if (getBitmap() != null) {
            canvas.drawBitmap(getBitmap(), getDataOnWorld(), new Paint());
        }
    }
    
    
	@Override
	public RectF getAbsoluteBounds() {
		return this.bitmap != null ? new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()) : new RectF();
	}
	@Override
	public Transformable buildNewTransformable() {
		// The transformable reads and writes this object's position, so moving it moves these
		// pixels.
		return new Transformable() {

            @Override
            public RectF getAbsoluteBounds() {
                return (bitmap == null ? new RectF() : new RectF(0,0,bitmap.getWidth(),bitmap.getHeight()));
            }

            @Override
            public Matrix getPosition() {
                return getDataOnWorld();
            }

            @Override
            public void setPosition(Matrix position) {
                setDataOnWorld(position);
            }
        };
	}
	@Override
    public Pixels normalize(Rect bounds) {
        return straightUp(bounds);
    }

	/**
	 * Reports true when the bitmap's transformed corners are not all inside bounds; data with no
	 * bitmap never needs it.
	 */
	@Override
    public boolean needsNormalize(Rect bounds) {
    	boolean ret = false;
    	if(bitmap != null){
           PointF[] poly = GeometryUtils.getCorners(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
           PointF[] world = MatrixUtils.transform(poly, getDataOnWorld());
            if (!GeometryUtils.contains(new RectF(bounds), world)) {
                ret |= true;
            }
        }
        return ret;
    }
    
    @Override
    public Pixels duplicate() {
        Bitmap bitmap = (this.bitmap == null ? null : this.bitmap.copy(Bitmap.Config.ARGB_8888, false));
        return new Pixels(bitmap, new Matrix(getDataOnWorld()));
    }

    /**
     * Lets callers draw in world coordinates; the inverse of dataOnWorld maps them into bitmap
     * pixels. Callers such as Layer.cut check for a bitmap first.
     */
    public Canvas createWorldCanvas() {
        Canvas c = new Canvas(getBitmap());
        c.setMatrix(getWorldOnData());
        return c;
    }

    /**
     * Create a new axis-aligned data where all pixels
     * are completely within bounds.
     */
    public Pixels straightUp(Rect bounds) {
        Rect worldBounds = getWorldBounds();

        Pixels ret;
        // Rect.intersect shrinks worldBounds to the overlap in place; with no overlap the result
        // has no bitmap and an identity matrix.
        if (!worldBounds.intersect(bounds)) {
            ret = new Pixels(null, new Matrix());
        } else {
            Bitmap bits = Bitmap.createBitmap(worldBounds.width(), worldBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bits);
            c.setMatrix(MatrixUtils.poly2poly(worldBounds, bits));
            draw(c);
            ret = new Pixels(bits, MatrixUtils.poly2poly(bits, worldBounds));
        }

        return ret;
    }

    public static Size computeMaximumSize(Size original) {
        Size supported;
        int reduction = computeMaxSampler(original);
        supported = new Size(original.width() / reduction,
                             original.height() / reduction
        );
        return supported;
    }

    /**
     * Doubles the divisor until both sides fit within 2048. For 5000x3000: 1 gives 5000, 2 gives
     * 2500, 4 gives 1250x750, so 4 is returned, and computeMaximumSize yields 1250x750.
     */
    public static int computeMaxSampler(Size original) {
        int sampling = 1;
        while ((original.width() / sampling) > MAXIMUM.width()
               || (original.height() / sampling) > MAXIMUM.height()) {
            sampling *= 2;
        }
        return sampling;
    }

    public static Pixels fromImage(Bitmap source, Rect area) {
        Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas drawer = new Canvas(bitmap);
        // The source is drawn at world origin, so only the part under area lands in the bitmap.
        drawer.setMatrix(MatrixUtils.poly2poly(area, bitmap));
        drawer.drawBitmap(source, 0, 0, new Paint());
        return new Pixels(bitmap, MatrixUtils.poly2poly(bitmap, area));
    }

    public static Pixels fromData(Data data, Rect filterBounds) {

        // Bounds -- visible pixels in world space
		Rect bounds = data.getWorldBounds();
		Pixels dataPixels = null; 
		// Returns null, not empty data, when the data lies wholly outside filterBounds.
		if(bounds.intersect(filterBounds) ){
			Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			Canvas drawer = new Canvas(bitmap);
			drawer.setMatrix(MatrixUtils.poly2poly(bounds, bitmap));
			data.draw(drawer);
			dataPixels = new Pixels(bitmap, MatrixUtils.poly2poly(bitmap, bounds));
		}

        return dataPixels;
    }
 
    /**
     * The copies keep the caller's rectangles unchanged, since the RectF overload edits visible in
     * place.
     */
    public static Pixels fromBounds(Rect frame, Rect visible, Rect draw) {
    	RectF frameRect = (frame == null ? null: new RectF(frame));
    	RectF visibleRect = (visible == null ? null: new RectF(visible));
    	RectF drawRect = (draw != null ? new RectF(draw) : null);
    	return fromBounds(frameRect, visibleRect, drawRect);
    }
    /**
     * Needs a non-null visible; it is widened by draw and then intersected with frame. A
     * zero-width or zero-height result gives data with no bitmap.
     */
    public static Pixels fromBounds(RectF frame, RectF visible, RectF draw){
		if(draw != null){
        	visible.union(draw);
        }
		visible.intersect(frame);
        Rect rect = GeometryUtils.toOutRect(visible);
        
        Pixels ret;
        if(rect.width() == 0 || rect.height() == 0){
        	ret = new Pixels();
        }
        else{
	        Bitmap bitmap = Bitmap.createBitmap(rect.width() , rect.height() , Bitmap.Config.ARGB_8888);
	        ret = new Pixels(bitmap);
	        ret.setDataOnWorld(MatrixUtils.poly2poly(bitmap, rect));
        }
        return ret;
    }

    public static Pixels fromRect(Rect rect) {
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Pixels pixels = new Pixels(bitmap, MatrixUtils.poly2poly(bitmap, rect));
        return pixels;
    }

    public static Shader toShader(Pixels pixels) {
        Shader shader = null;

        // The local matrix makes the shader sample the bitmap in world coordinates; it is null
        // when there is nothing to draw.
        if (pixels != null && pixels.getBitmap() != null) {
            shader = new ImageShader(pixels.getBitmap());
            shader.setLocalMatrix(pixels.getDataOnWorld());
        }

        return shader;
    }

    public static void draw(Pixels pixels, Bitmap bitmap) {

       Canvas canvas = new Canvas(bitmap);
       draw(pixels, canvas);
    }

    public static void draw(Pixels pixels, Canvas canvas) {
        if (pixels != null) {
            pixels.draw(canvas);
        }
    }

}
