/*
 * Draws plain strokes on the working layer with a stroke painter built from one black brush of
 * size 20, with the drawing flow itself coming from ToolDraw.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Color;

import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.editor.brushes.Painter;
import com.fenlerel.msgs.editor.editor.Editor;

public class ToolDrawSimple extends ToolDraw {
    private SerializablePaint brushImage = SerializablePaint.stroke(Color.BLACK, 20);

    public ToolDrawSimple(Editor editor) {
        super(editor);
    }

    @Override
    protected Painter buildPainter() {
        // getBrushImage returns this same paint object, which each newly built painter uses.
        return new Painter.PainterStroke(getBrushImage());
    }

    public SerializablePaint getBrushImage() {
        return brushImage;
    }
}
