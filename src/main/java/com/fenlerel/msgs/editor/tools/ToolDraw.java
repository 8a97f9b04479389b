/*
 * Base for painting tools built on ToolAbstractDraw. The start event builds a fresh Painter
 * through buildPainter, and that painter handles every move and the up; each step invalidates the
 * world rect the painter returns. On up, the working layer's data is replaced by pixels cut from
 * the renderer's util bitmap within computeNewBounds, or by empty Pixels when that rect is empty.
 * onPrepareForDraw draws the painter's stroke into the util canvas, clipped to the region
 * clipper's boundary path. A tap builds its own painter and applies a single dab to the layer's
 * current data.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.brushes.Painter;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDisabledException;
import com.fenlerel.msgs.editor.layers.Data;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Pixels;

public abstract class ToolDraw extends ToolAbstractDraw {

    /**
     * When true, the layer's original data is drawn under the stroke in onPrepareForDraw; the
     * brush and eraser tools both pass false.
     */
    protected boolean redrawCanvas;

    public ToolDraw(Editor editor) {
        this(editor, true);
    }

    public ToolDraw(Editor editor, boolean redrawCanvas) {
        super(editor);
        this.redrawCanvas = redrawCanvas;
    }

    protected ToolDraw(Editor editor, boolean editMask, boolean redrawCanvas) {
        super(editor, editMask);
        this.redrawCanvas = redrawCanvas;
    }

    private Painter painter;

    public Painter getPainter() {
        return painter;
    }

    protected abstract Painter buildPainter();

    @Override
    protected void handleOnWorldStart(DetectorEvent event) {
        // A new painter for each gesture, so no stroke state carries over; move, up and
        // onPrepareForDraw all use this instance.
        painter = buildPainter();
        invalidateWorldRect(painter.handle(event));
    }

    @Override
    protected void handleOnWorldMove(DetectorEvent event) {
        invalidateWorldRect(painter.handle(event));
    }

    @Override
    protected void handleOnWorldUp(DetectorEvent event) {
        Layer working = getWorkingLayer();
        invalidateWorldRect(painter.handle(event));
        // computeNewBounds can be overridden; the eraser keeps the layer's old bounds instead of
        // combining them with the stroke's bounds.
        Rect rect = computeNewBounds(working);
        if (rect.isEmpty()) {
            working.setData(new Pixels());
        } else {
            working.setData(Pixels.fromImage(getRenderer().getUtil(), rect));
        }
    }

    protected Rect computeNewBounds(Layer working) {
        return getProject().getLargestRect(working.getData(), painter.getExactBounds());
    }

    @Override
    public void onPrepareForDraw(Canvas utilCanvas, Data originalData) {

        // With a null originalData, the stroke is drawn onto the canvas with no base under it.
        if (redrawCanvas && originalData != null) {
            originalData.draw(utilCanvas);
        }

        // save and restore keep the clip path from applying to anything drawn on utilCanvas
        // afterwards.
        utilCanvas.save();
        utilCanvas.clipPath(getProjectContext().getRegionClipper().getBoundaryPath());
        painter.update(utilCanvas);
        utilCanvas.restore();

    }

    @Override
    public void handleTapOnWorld(PointF pointF) {
        try {
            assertToolEnabled();
        } catch (ToolDisabledException e) {
            return;
        }

        Layer working = getWorkingLayer();

        if (working != null) {
            painter = buildPainter();
            Painter.Tap tap = painter.handleTap(pointF);
            Rect bounds = tap.getExactBounds();

            Bitmap util = getRenderer().getUtil();
            // The util bitmap is cleared, then the layer's current data is drawn into it, followed
            // by the dab, so the new pixels hold both.
            util.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(util);
            working.getData().draw(canvas);
            tap.apply(canvas);

            // The bounds grow to cover the old data as well, so pixels outside the dab are kept
            // when the layer is rebuilt.
            bounds.union(working.getData().getWorldBounds());

            working.setData(Pixels.fromImage(getRenderer().getUtil(), bounds));
            postDelayedHistory();

            getRenderer().resetLayerPaint(working);

            invalidateEditor();
        }
    }
}
