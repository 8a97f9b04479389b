/*
 * Eraser tool. Its strokes use a PainterStroke with an opaque black paint in PorterDuff DST_OUT
 * mode, which removes destination pixels wherever the stroke is opaque. It passes false for
 * redrawCanvas, like the brush.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.editor.brushes.Painter;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Layer;

public class ToolDrawErase extends ToolDraw {

    private SerializablePaint eraseImage;

    public ToolDrawErase(Editor editor) {
        super(editor, false);
        this.eraseImage = SerializablePaint.stroke(Color.argb(0xff, 0, 0, 0), 20, 0, PorterDuff.Mode.DST_OUT);
    }

    protected Painter buildPainter() {
        return new Painter.PainterStroke(getEraseImage());
    }

    public SerializablePaint getEraseImage() {
        return eraseImage;
    }

    /**
     * On up, the layer keeps its existing bounds; the base class would otherwise combine the old
     * data's bounds with the stroke's exact bounds.
     */
    @Override
    protected Rect computeNewBounds(Layer working) {
        return working.getData().getWorldBounds();
    }
}
