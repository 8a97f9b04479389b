/*
 * Describes how a texture bitmap is painted, using a SerializableTex, a placement matrix and a
 * repeat mode. toShader turns these into a BitmapShader that tiles both axes with the same mode
 * and is positioned by the matrix. asSimplePaint puts that shader on a new Paint.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class Texture {
    private SerializableTex tex;
    private Matrix position = new Matrix();
    private RepeatType repeatType = RepeatType.repeat;

    public Texture(SerializableTex tex) {
        this.tex = tex;
    }

    /**
     * Stores the given matrix object itself, so later changes to it show up in shaders built
     * afterwards; createCopy gives an independent matrix.
     */
    public Texture(SerializableTex tex, Matrix position, RepeatType repeatType) {
        this.tex = tex;
        this.position = position;
        this.repeatType = repeatType;
    }

    public SerializableTex getTex() {
        return tex;
    }

    public Matrix getPosition() {
        return position;
    }

    public RepeatType getRepeatType() {
        return repeatType;
    }

    public void setTex(SerializableTex tex) {
        this.tex = tex;
    }

    public void setPosition(Matrix position) {
        this.position = position;
    }

    public void setRepeatType(RepeatType repeatType) {
        this.repeatType = repeatType;
    }

    public Paint asSimplePaint() {
        Paint paint = new Paint();
        paint.setShader(toShader());
        return paint;
    }

    public Shader toShader() {
        BitmapShader result = new BitmapShader(tex.getImage(),
                repeatType.tileMode, repeatType.tileMode);
        result.setLocalMatrix(position);
        return result;
    }

    /**
     * Copies the matrix but shares the SerializableTex and its bitmap.
     */
    public Texture createCopy() {
        return new Texture(getTex(),
                new Matrix(getPosition()),
                getRepeatType());
    }

    public static enum RepeatType {
        repeat(Shader.TileMode.REPEAT),
        mirror(Shader.TileMode.MIRROR);

        Shader.TileMode tileMode;

        RepeatType(Shader.TileMode tileMode) {
            this.tileMode = tileMode;
        }
    }

}
