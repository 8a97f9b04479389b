package com.fenlerel.msgs.opengles.renderer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Texture coordinates for the four corners of an item, in the corner order Fit builds (bottom-left,
 * bottom-right, top-left, top-right), fed to the slot's texture-coordinate attribute.
 */
public class TexPosition {
    private volatile FloatBuffer buffer;

    /**
     * The whole texture, upright.
     */
    public TexPosition() {
        this(Fit.buildPosition(0, false, false));
    }

    public TexPosition(float[] position) {
        setPosition(position);
    }

    /**
     * Takes eight floats, two per corner; may be called from any thread, the next push uses them.
     */
    public void setPosition(float[] position) {
        // Android's glVertexAttribPointer needs a direct buffer in native order. A new buffer is
        // built and then swapped in whole, so push never sees one half filled.
        FloatBuffer newBuffer = ByteBuffer.allocateDirect(position.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        newBuffer.put(position);
        newBuffer.position(0);
        buffer = newBuffer;
    }

    public void push(DrawContext drawContext, TexPrototype texPrototype) {
        int attribute = drawContext.getAttribute(texPrototype.getUnfNameTexCoords());
        // Two floats per corner, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(attribute);
    }
}
