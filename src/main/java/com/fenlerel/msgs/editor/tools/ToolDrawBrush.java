/*
 * Brush tool. Each stroke's Painter is a PainterBrush built from the current brush settings plus
 * the colour and stroke width of brushImage, which starts as a black stroke of width 20. It passes
 * false for redrawCanvas, so the layer's original data is not drawn under the stroke in
 * onPrepareForDraw.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Color;

import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.editor.brushes.Painter;
import com.fenlerel.msgs.editor.editor.Editor;

public class ToolDrawBrush extends ToolDraw {

    private SerializablePaint brushImage;
    private SerializableBrushSettings brushSettings;

    public ToolDrawBrush(Editor editor) {
        super(editor, false);
        this.brushImage = SerializablePaint.stroke(Color.BLACK, 20);
    }

    @Override
    protected Painter buildPainter() {
        float strokeWidth = brushImage.getStrokeWidth();
        int color = brushImage.getSolidColor(Color.BLACK);
        return new Painter.PainterBrush(getBrushSettings(), color, strokeWidth);
    }

    public SerializablePaint getBrushImage() {
        return brushImage;
    }

    /**
     * Null until setBrushSettings is called; buildPainter passes the value on as it is.
     */
    public SerializableBrushSettings getBrushSettings() {
        return brushSettings;
    }

    public void setBrushSettings(SerializableBrushSettings brushSettings) {
        this.brushSettings = brushSettings;
    }
}
