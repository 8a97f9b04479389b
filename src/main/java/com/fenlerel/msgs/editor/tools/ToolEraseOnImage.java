/*
 * Erases from the selected layer with an erase brush. The tool is enabled only for exactly one
 * visible layer that is not a group. If that layer is not an image layer, the rasterizer first
 * converts it to one and the result is selected. The stroke is then applied clipped by the
 * selection region, and a history step is pushed.
 */
package com.fenlerel.msgs.editor.tools;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.StrokeRecepientType;
import com.fenlerel.msgs.editor.settings.StrokeType;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;

public class ToolEraseOnImage extends ToolDrawer {
    public ToolEraseOnImage(Editor editor, Transformable pads) {
        super(editor, pads);
    }

    @Override
    public void assertToolEnabled() throws ToolDisabledException {
        int layersSelected = getProjectContext().getSelectionUtil().getSelectedLayersCount();
        // The count checks come first: zero selected layers and more than one each give their own
        // message.
        if (layersSelected == 0)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
        if (layersSelected > 1)
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_mult_layers_selected);
        Layer layer = getProjectContext().getSelection();
        // A group is refused with the same message as a selection of several layers.
        if (layer instanceof LayerGroup) {
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_mult_layers_selected);
        } else if (!layer.isVisibleInProject())
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_layer_invisible);
    }

    @Override
    protected SerializablePaint buildPaint() {
        return getSettings().buildStroke(StrokeRecepientType.image, StrokeType.erase);
    }

    @Override
    protected Previewer buildPreviewer() {
        return getProjectContext().getDrawHelper().buildDrawablePreviewer(true, true);
    }

    @Override
    public void applyDrawable(CanvasDrawable drawable) {
        Layer layer = getProjectContext().getSelection();
        if (!(layer instanceof LayerImage)) {
            LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
            // The converted layer replaces the selection, which applyOnSelectedLayer below reads,
            // so the erase goes into the converted layer.
            layer = rasterizer.convertToImageLayer(layer);
            getProjectContext().setSelectedLayer(layer);
        }
        SerializableRegion clipper = getProjectContext().getClipper();
        LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
        // Null is passed when there is no clipper; otherwise a new region built from it is passed.
        rasterizer.applyOnSelectedLayer(drawable, clipper == null ? null : new SerializableRegion(clipper));
        getProjectContext().pushHistory(ProjectHistoryType.stroke_added);
    }
}
