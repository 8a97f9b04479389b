package com.fenlerel.msgs.opengles.renderer;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.fenlerel.msgs.common.geometry.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item that draws its program(s) over a quad (the cube) filled by textures; the texture in slot
 * t0 is the primary image whose size the size-dependent params use.
 */
public abstract class TexturedRendererItem extends RendererItem {
    /**
     * The vertex attribute that receives the quad's corners in clip space.
     */
    public static final String POSITION = "position";

    /**
     * Insertion order fixes the order in which draw pushes the slots.
     */
    private Map<TexPrototype, RendererTex> textures = new LinkedHashMap<TexPrototype, RendererTex>();
    /**
     * Volatile so a change made on another thread is seen by the next draw.
     */
    private volatile boolean visible = true;
    private Cube cube = new Cube();

    public abstract RendererParam findParamByName(String name);

    public abstract boolean hasSecondaryTexture();

    /**
     * The numeric param a single control of this item drives.
     */
    public abstract RendererParam.NumericParam getPrimaryNumericParam();

    public void setTexture(TexPrototype texPrototype, RendererTex rendererTex) {
        textures.put(texPrototype, rendererTex);
    }

    protected RendererTex getTexture(TexPrototype texPrototype) {
        return textures.get(texPrototype);
    }

    /**
     * The size of the t0 texture resource, which must be set.
     */
    public Size getPrimaryTexSize() {
        TexResource resource = textures.get(TexPrototype.t0).getTexResource();
        return new Size(resource.width(), resource.height());
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Visible, and the t0 slot has a resource; without the primary image there is nothing to
     * draw and the size-dependent params have no size.
     */
    protected boolean isDrawable() {
        RendererTex primary = textures.get(TexPrototype.t0);
        return visible && primary != null && primary.getTexResource() != null;
    }

    public Cube getCube() {
        return cube;
    }

    public Matrix getPosOnWorld() {
        return cube.getPosOnWorld();
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);
        cube.setBounds(bounds);
    }

    @Override
    public void onSurfaceChanged(Renderer renderer) {
        // Clip-space corners depend on the surface size, so the quad is rebuilt at the next push.
        cube.invalidate();
    }

    @Override
    public void onWorldOnSurfaceChanged(Renderer renderer) {
        cube.invalidate();
    }

    /**
     * Draws one program over the quad: t0 is filled from input, the other slots from this item's
     * textures where the program samples them.
     */
    protected void draw(DrawContext drawContext, RendererProgram program, Cube quad, RendererTex input) {
        program.push(drawContext, this);
        quad.push(drawContext);
        // Only slots present in this map are pushed; input reaches t0 only if this item has a t0
        // entry.
        for (Map.Entry<TexPrototype, RendererTex> entry : textures.entrySet()) {
            TexPrototype texPrototype = entry.getKey();
            if (program.hasTexture(texPrototype)) {
                RendererTex tex = texPrototype == TexPrototype.t0 ? input : entry.getValue();
                tex.push(drawContext, this, texPrototype);
            }
        }
        // Four corners as a triangle strip: bottom-left, bottom-right, top-left make one triangle
        // and bottom-right, top-left, top-right the other.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Releases the texture resources of every slot.
     */
    protected void releaseTextures() {
        for (RendererTex tex : textures.values()) {
            tex.release();
        }
    }

    /**
     * Gives the copy the same bounds, position, visibility and (shared) slot textures.
     */
    protected void copyTo(TexturedRendererItem copy) {
        copy.setBounds(getBounds());
        copy.getCube().setPosOnWorld(getPosOnWorld());
        copy.setVisible(isVisible());
        // The RendererTex objects are shared between the two items; the maps are separate, so
        // setTexture on the copy leaves this item's slots alone.
        copy.textures.putAll(textures);
    }

    /**
     * The quad an item is drawn on: its bounds, placed on the world by posOnWorld and on the
     * surface by the draw context's world transform. The clip-space corners are computed again
     * after any of these change.
     */
    public static class Cube {
        private RectF bounds = new RectF();
        private Matrix posOnWorld = new Matrix();
        private volatile boolean dirty = true;
        private FloatBuffer buffer;

        public Cube() {
        }

        public Cube(RectF bounds) {
            setBounds(bounds);
        }

        public void setBounds(RectF bounds) {
            // Copied, so later changes to the caller's RectF do not move the quad without marking
            // it dirty.
            this.bounds = new RectF(bounds);
            dirty = true;
        }

        /**
         * The live matrix; changing it in place does not mark the quad dirty, so use
         * setPosOnWorld.
         */
        public Matrix getPosOnWorld() {
            return posOnWorld;
        }

        /**
         * The matrix is copied.
         */
        public void setPosOnWorld(Matrix posOnWorld) {
            this.posOnWorld = new Matrix(posOnWorld);
            dirty = true;
        }

        public void invalidate() {
            dirty = true;
        }

        public void push(DrawContext drawContext) {
            if (dirty) {
                // Cleared first, so a change made while building is picked up by the next push.
                dirty = false;
                buffer = build(drawContext);
            }
            int attribute = drawContext.getAttribute(POSITION);
            GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, buffer);
            GLES20.glEnableVertexAttribArray(attribute);
        }

        /**
         * Corners in Fit's order (bottom-left, bottom-right, top-left, top-right), mapped to the
         * surface and then to clip space, where y points up: surface (0, 0) is (-1, 1).
         */
        private FloatBuffer build(DrawContext drawContext) {
            Matrix boundsOnSurface = new Matrix(posOnWorld);
            // posOnWorld is applied first, taking the bounds to the world, then the world
            // transform takes them to the surface.
            boundsOnSurface.postConcat(drawContext.getWorldOnSurface());
            float[] corners = new float[]{
                    bounds.left, bounds.bottom,
                    bounds.right, bounds.bottom,
                    bounds.left, bounds.top,
                    bounds.right, bounds.top};
            boundsOnSurface.mapPoints(corners);
            for (int i = 0; i < corners.length; i += 2) {
                // E.g. on a 1080 x 1920 surface, x 540 maps to 0 and y 1920 maps to -1.
                corners[i] = corners[i] * 2 / drawContext.getWidth() - 1;
                corners[i + 1] = 1 - corners[i + 1] * 2 / drawContext.getHeight();
            }
            FloatBuffer result = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            result.put(corners);
            result.position(0);
            return result;
        }
    }
}
