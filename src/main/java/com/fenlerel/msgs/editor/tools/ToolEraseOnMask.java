/*
 * Erases from the pixel mask of the selected layer, mirroring the mask brush tool with an erase
 * stroke. It is enabled when a layer is selected and that layer is not a group. The first erase on
 * a layer without a mask gives it a new empty mask. The stroke is then rasterized clipped by the
 * selection region, and a history step is pushed.
 */
package com.fenlerel.msgs.editor.tools;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.StrokeRecepientType;
import com.fenlerel.msgs.editor.settings.StrokeType;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;

public class ToolEraseOnMask extends ToolDrawer {
    public ToolEraseOnMask(Editor editor, Transformable pads) {
        super(editor, pads);
    }

    @Override
    protected SerializablePaint buildPaint() {
        return getSettings().buildStroke(StrokeRecepientType.mask, StrokeType.erase);
    }

    @Override
    protected Previewer buildPreviewer() {
        return getProjectContext().getDrawHelper().buildDrawablePreviewer(false, true);
    }

    @Override
    public void applyDrawable(CanvasDrawable drawable) {
        // Relies on assertToolEnabled having ruled out a null selection; getSelection is called
        // twice here without a check.
        if (getProjectContext().getSelection().getPixelMask() == null)
            getProjectContext().getSelection().setPixelMask(new LayerPixelMask());
        SerializableRegion clipper = getProjectContext().getClipper();
        LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
        // The clipper goes in as a new region built from it, or null when there is no selection.
        rasterizer.applyOnSelectedMask(drawable, clipper == null ? null : new SerializableRegion(clipper));
        getProjectContext().pushHistory(ProjectHistoryType.stroke_added);
    }

    @Override
    public void assertToolEnabled() throws ToolDisabledException {
        // Unlike the image eraser, this does not check hidden layers or the number of selected
        // layers.
        Layer layer = getProjectContext().getSelection();
        if (layer == null)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
        else if (layer instanceof LayerGroup) {
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_layer_group_selected);
        }
    }
}
