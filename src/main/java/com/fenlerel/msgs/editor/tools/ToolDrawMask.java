/*
 * Edits the working layer's mask by painting into the renderer's shared util bitmap and turning
 * the result back into a Mask. A drag stroke ends in handleOnWorldUp, which crops the util bitmap
 * to the rect the project returns and removes the mask when that rect is empty. A tap is drawn
 * onto a fresh copy of the existing mask, stored, and recorded with delayed history. buildPainter
 * chooses whether the brush alpha is inverted from the current mask type.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.editor.brushes.Painter;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDisabledException;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Mask;
import com.fenlerel.msgs.editor.layers.Pixels;

public class ToolDrawMask extends ToolDraw {
    /**
     * Fully transparent colour with SRC mode, so painted pixels take the brush value instead of
     * blending with what lies under them.
     */
    private SerializablePaint brushMask = SerializablePaint.stroke(Color.argb(0, 0, 0, 0), 20, 0, PorterDuff.Mode.SRC);

    public ToolDrawMask(Editor editor) {
        super(editor, true, false);
    }

    @Override
    protected Painter buildPainter() {
        // With no mask, or a revealing one, the brush alpha is inverted; only an existing
        // non-revealing mask uses the brush as is. The null test comes first so getType is never
        // called on a missing mask.
        if (getWorkingLayer().getMask() == null || getWorkingLayer().getMask().getType() == Mask.Type.revealing)
            return new Painter.PainterStroke(getBrushMask().invertAlpha());
        else
            return new Painter.PainterStroke(getBrushMask());
    }

    public SerializablePaint getBrushMask() {
        return brushMask;
    }

    @Override
    protected void handleOnWorldUp(DetectorEvent e) {
        Layer layer = getWorkingLayer();
        // The last event goes through the painter before bounds are read, so the final segment is
        // drawn and its rect invalidated first.
        Rect invalid = getPainter().handle(e);
        invalidateWorldRect(invalid);
        // When the resulting rect is empty the mask is dropped instead of being stored as a
        // zero-size image.
        Rect largest = getProject().getLargestRect(layer.getMask(), getPainter().getExactBounds());
        if (largest.isEmpty())
            layer.setMask(null);
        else
            layer.setMask(Mask.fromPixels(Pixels.fromImage(getRenderer().getUtil(), largest)));
    }

    @Override
    public void handleTapOnWorld(PointF w) {
        try {
            assertToolEnabled();
        } catch (ToolDisabledException e) {
            return;
        }

        // A new painter per tap, built from the brush and mask type as they are now.
        Painter p = buildPainter();
        Layer l = getWorkingLayer();
        Painter.Tap t = p.handleTap(w);
        Rect bounds = t.getExactBounds();

        Bitmap mask = getRenderer().getUtil();
        // The util bitmap is shared, so it is cleared and the old mask redrawn into it; the tap
        // then adds to that mask rather than replacing it.
        mask.eraseColor(0);
        Canvas c = new Canvas(mask);

        Mask origMask = l.getMask();
        if (origMask != null) {
            origMask.draw(c);
        }
        t.apply(c);

        // Bounds grow to cover the old mask so cropping does not cut off earlier mask pixels
        // outside the tap.
        if (origMask != null) {
            bounds.union(origMask.getWorldBounds());
        }

        l.setMask(Mask.fromPixels(Pixels.fromImage(getRenderer().getUtil(), bounds)));

        postDelayedHistory();
        // Layer paint is reset after the mask changes.
        getRenderer().resetLayerPaint(l);
        invalidateEditor();
    }
}
