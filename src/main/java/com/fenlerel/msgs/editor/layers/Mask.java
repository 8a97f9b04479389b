/*
 * Mask pixels: a Pixels bitmap and position with a fixed Type, whose PorterDuff mode is how the
 * mask is composited. Copying, cropping and normalizing run through the Pixels code, and the
 * result is wrapped again in a Mask of the same type. The static helpers fall back to the
 * revealing type when no mask exists.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgs.common.geometry.MatrixUtils;

public class Mask extends Pixels {
    private final Type type;

    /**
     * Goes through the no-argument Pixels constructor, so the mask starts with no bitmap.
     */
    public Mask(Type type) {
        this.type = type;
    }

    public Mask(Type type, Bitmap bitmap) {
        super(bitmap, new Matrix());
        this.type = type;
    }
    public Mask(Type type, Bitmap bitmap, Matrix position) {
        super(bitmap, position);
        this.type = type;
    }
    public Mask(Type type, Pixels pixels){
        super(pixels.getBitmap(), pixels.getDataOnWorld());
        this.type = type;
    }
    public Type getType() {
        return type;
    }

    @Override
    public Mask duplicate() {
        // The copy is an immutable ARGB_8888 bitmap, and the matrix is copied too, so the
        // duplicate and the original never share a position object.
        Bitmap bitmap = (getBitmap() == null ? null : getBitmap().copy(Bitmap.Config.ARGB_8888, false));
        Mask duplicate = new Mask(type, bitmap);
        duplicate.setDataOnWorld(new Matrix(getDataOnWorld()));
        return duplicate;
    }

    @Override
    public Mask normalize(Rect bounds) {
        Pixels norm = super.normalize(bounds);
        return new Mask(type, norm.getBitmap(), norm.getDataOnWorld());
    }


    @Override
	public Mask crop(Rect crop, Matrix matrix) {
        Pixels ret = super.crop(crop, matrix);
        return new Mask(this.getType(), ret.getBitmap(), ret.getDataOnWorld());
	}

	/**
	 * Needs a bitmap; a mask made with only a type would fail here.
	 */
	public Path getWorldPath(){
        return MatrixUtils.transform(new RectF(0,0, getBitmap().getWidth(), getBitmap().getHeight()), getDataOnWorld());
    }

    public static Mask fromPixels(Pixels pixels) {
        return new Mask(Type.revealing, pixels.getBitmap(), pixels.getDataOnWorld());
    }

    public static Type typeOrDefault(Mask mask) {
        return (mask == null ? Type.revealing : mask.getType());
    }

    public static PorterDuff.Mode modeOrDefault(Mask mask) {
        return (mask == null ? Type.revealing.getMode() : mask.getType().getMode());
    }

    /**
     * revealing composites with DST_OUT, which keeps destination pixels where the mask is
     * transparent; hiding uses DST_IN, which keeps them where the mask is opaque.
     */
    public enum Type {
        revealing(PorterDuff.Mode.DST_OUT),
        hiding(PorterDuff.Mode.DST_IN)
        ;

        private PorterDuff.Mode mode;

        Type(PorterDuff.Mode mode) {
            this.mode = mode;
        }
        public PorterDuff.Mode getMode() {
            return mode;
        }
    }
}
