package com.fenlerel.msgs.opengles.renderer;

import android.opengl.GLES20;

/**
 * One texture slot of the renderer programs: its texture unit, the sampler uniform and the
 * texture-coordinate attribute that shaders declare for it.
 */
public class TexPrototype {
    /**
     * The primary image, on unit 0.
     */
    public static final TexPrototype t0 = new TexPrototype(0, "inputImageTexture", "inputTextureCoordinate");
    /**
     * The secondary image (e.g. a blend texture), on unit 1.
     */
    public static final TexPrototype t1 = new TexPrototype(1, "inputImageTexture2", "inputTextureCoordinate2");

    private int index;
    /**
     * These must match the names in the shaders exactly; a name the program lacks resolves to
     * location -1.
     */
    private String unfNameTexture;
    private String unfNameTexCoords;

    private TexPrototype(int index, String unfNameTexture, String unfNameTexCoords) {
        this.index = index;
        this.unfNameTexture = unfNameTexture;
        this.unfNameTexCoords = unfNameTexCoords;
    }

    /**
     * The unit number written to the sampler uniform.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The matching GL_TEXTUREn constant for glActiveTexture.
     */
    public int getGlTexture() {
        // E.g. t1 gives GL_TEXTURE0 + 1, that is GL_TEXTURE1.
        return GLES20.GL_TEXTURE0 + index;
    }

    public String getUnfNameTexture() {
        return unfNameTexture;
    }

    public String getUnfNameTexCoords() {
        return unfNameTexCoords;
    }
}
