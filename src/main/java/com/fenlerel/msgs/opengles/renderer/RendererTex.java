/*
 * Pairs a texture's position data with its resource and uploads both for a draw, with push doing
 * nothing while either part is null. Otherwise the position is pushed before the resource.
 */
package com.fenlerel.msgs.opengles.renderer;

public class RendererTex {
    private TexPosition texPosition;
    private TexResource texResource;

    /**
     * Gives a null resource with a default position, so push stays a no-op until setTexResource is
     * called.
     */
    public RendererTex() {
        this(null);
    }

    public RendererTex(TexResource texResource) {
        this(texResource, new TexPosition());
    }

    public RendererTex(TexResource texResource, TexPosition texPosition) {
        this.texPosition = texPosition;
        this.texResource = texResource;
    }

    public RendererTex(TexResource texResource, float[] pos) {
        this.texPosition = new TexPosition(pos);
        this.texResource = texResource;
    }

    public TexPosition getTexPosition() {
        return texPosition;
    }

    public void setTexPosition(TexPosition texPosition) {
        this.texPosition = texPosition;
    }

    public TexResource getTexResource() {
        return texResource;
    }

    public void setTexResource(TexResource texResource) {
        this.texResource = texResource;
    }

    /**
     * Only the resource is released, and a null resource is skipped.
     */
    public void release() {
        if (texResource != null) {
            texResource.release();
        }
    }

    public void push(DrawContext drawContext, TexturedRendererItem texturedRendererItem, TexPrototype texPrototype) {
        if (texResource == null || texPosition == null) {
            return;
        }
        texPosition.push(drawContext, texPrototype);
        texResource.push(drawContext, texPrototype);
    }
}
