/*
 * Wraps one RendererProgram as a textured item. The program is loaded when the surface is created.
 * Each frame it draws over the item's quad with the t0 texture, but only while the item is
 * drawable. It is released together with the slot textures. Param lookups and the
 * secondary-texture check go to the program.
 */
package com.fenlerel.msgs.opengles.renderer;

/**
 * A textured item drawn by a single program.
 */
public class RendererLayer extends TexturedRendererItem {
    private RendererProgram program;

    public RendererLayer(ProgramPrototype prototype) {
        this(new RendererProgram(prototype));
    }

    public RendererLayer(RendererProgram program) {
        this.program = program;
    }

    @Override
    public void onSurfaceCreated(Renderer renderer) {
        program.loadProgram();
    }

    @Override
    public void onSurfaceDraw(Renderer renderer) {
        if (isDrawable()) {
            // The item's own t0 texture is passed as input, so the primary slot is filled from
            // this item rather than from an earlier pass.
            draw(renderer, program, getCube(), getTexture(TexPrototype.t0));
        }
    }

    @Override
    public void release() {
        program.release();
        releaseTextures();
    }

    @Override
    public RendererItem copy() {
        // The copy gets its own program copy, while copyTo shares the slot textures with this
        // item.
        RendererLayer copy = new RendererLayer(program.copy());
        copyTo(copy);
        return copy;
    }

    @Override
    public RendererParam findParamByName(String name) {
        return program.findByName(name);
    }

    @Override
    public boolean hasSecondaryTexture() {
        return program.hasSecondaryTexture();
    }

    @Override
    public RendererParam.NumericParam getPrimaryNumericParam() {
        return program.getPrimaryNumericParam();
    }
}
