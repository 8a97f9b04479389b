package com.fenlerel.msgs.opengles.renderer;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.fenlerel.msgs.common.geometry.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * A textured item drawn by a chain of programs: each program but the last renders the whole
 * primary texture, at its own size, into an offscreen texture that the next one reads as t0; the
 * last one draws onto the item's quad with the t0 slot's coordinates.
 */
public class RendererGroup extends TexturedRendererItem {
    /**
     * Coordinates that store the image top in the first row of an offscreen texture, which is how
     * bitmaps are uploaded, so every pass reads its input the same way.
     */
    private static final float[] FRAME_POSITION = Fit.buildPosition(0, true, false);

    private List<RendererProgram> programs = new ArrayList<RendererProgram>();
    /**
     * When null, the first program's primary param is used.
     */
    private String primaryNumericParam;
    private TexResource.FrameResource[] frames;
    private Cube frameQuad;
    /**
     * Each pass reads through the same tex object; only its resource changes per pass.
     */
    private RendererTex passInput = new RendererTex(null, FRAME_POSITION);
    private RendererTex lastInput = new RendererTex();

    public RendererGroup(ProgramPrototype[] prototypes) {
        for (ProgramPrototype prototype : prototypes) {
            programs.add(new RendererProgram(prototype));
        }
    }

    /**
     * Used by copy; the list is taken as given, without another copy.
     */
    private RendererGroup(List<RendererProgram> programs, String primaryNumericParam) {
        this.programs = programs;
        this.primaryNumericParam = primaryNumericParam;
    }

    /**
     * Names the param, in any of the programs, that getPrimaryNumericParam returns.
     */
    public void setPrimaryNumericParam(String name) {
        this.primaryNumericParam = name;
    }

    @Override
    public void onSurfaceCreated(Renderer renderer) {
        // Offscreen frames belonged to the previous context; make them again on the next draw.
        frames = null;
        for (RendererProgram program : programs) {
            program.loadProgram();
        }
    }

    @Override
    public void onSurfaceDraw(Renderer renderer) {
        if (!isDrawable()) {
            return;
        }
        RendererTex primary = getTexture(TexPrototype.t0);
        TexResource input = primary.getTexResource();
        // With one program no offscreen frames are used, and it draws straight onto the quad.
        if (programs.size() > 1) {
            Size size = getPrimaryTexSize();
            prepareFrames(size.width(), size.height());
            DrawContext frameContext = new IdentityDrawContext(size.width(), size.height(), renderer);
            // Each pass covers its whole target, so nothing underneath needs blending in.
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glViewport(0, 0, size.width(), size.height());
            // Pass i reads input and writes frames[i]. For example, with 3 programs, program 0
            // reads t0 into frames[0], program 1 reads frames[0] into frames[1], and program 2
            // draws frames[1] onto the quad.
            for (int i = 0; i < programs.size() - 1; i++) {
                frames[i].bindFrame();
                passInput.setTexResource(input);
                draw(frameContext, programs.get(i), frameQuad, passInput);
                input = frames[i];
            }
            // The default framebuffer, the screen viewport and blending come back before the last
            // program draws.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, renderer.getWidth(), renderer.getHeight());
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        lastInput.setTexResource(input);
        // The frames keep the layout of the uploaded texture, so the primary slot's coordinates
        // still apply to the last input.
        lastInput.setTexPosition(primary.getTexPosition());
        draw(renderer, programs.get(programs.size() - 1), getCube(), lastInput);
    }

    /**
     * One offscreen texture per pass, at the primary texture's size; made again when that size
     * changes.
     */
    private void prepareFrames(int width, int height) {
        // Only reached with at least two programs, so frames has at least one entry.
        if (frames != null && frames[0].width() == width && frames[0].height() == height) {
            return;
        }
        releaseFrames();
        frames = new TexResource.FrameResource[programs.size() - 1];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new TexResource.FrameResource(width, height);
        }
        // The quad covers the whole frame in pixels, matching the frame-sized draw context.
        frameQuad = new Cube(new RectF(0, 0, width, height));
    }

    private void releaseFrames() {
        if (frames != null) {
            for (TexResource.FrameResource frame : frames) {
                frame.release();
            }
            frames = null;
        }
    }

    @Override
    public void release() {
        for (RendererProgram program : programs) {
            program.release();
        }
        // The programs are released first, then the offscreen frames, then the textures.
        releaseFrames();
        releaseTextures();
    }

    @Override
    public RendererItem copy() {
        List<RendererProgram> copies = new ArrayList<RendererProgram>();
        for (RendererProgram program : programs) {
            copies.add(program.copy());
        }
        RendererGroup copy = new RendererGroup(copies, primaryNumericParam);
        copyTo(copy);
        return copy;
    }

    /**
     * The first program, in chain order, that has a param of that name decides.
     */
    @Override
    public RendererParam findParamByName(String name) {
        for (RendererProgram program : programs) {
            RendererParam param = program.findByName(name);
            if (param != null) {
                return param;
            }
        }
        return null;
    }

    @Override
    public boolean hasSecondaryTexture() {
        for (RendererProgram program : programs) {
            if (program.hasSecondaryTexture()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The param named by setPrimaryNumericParam, otherwise the first program's primary one.
     */
    @Override
    public RendererParam.NumericParam getPrimaryNumericParam() {
        if (primaryNumericParam != null) {
            // The named param must be numeric; a name that no program has gives null.
            return (RendererParam.NumericParam) findParamByName(primaryNumericParam);
        }
        // The group needs at least one program, both here and in onSurfaceDraw.
        return programs.get(0).getPrimaryNumericParam();
    }
}
