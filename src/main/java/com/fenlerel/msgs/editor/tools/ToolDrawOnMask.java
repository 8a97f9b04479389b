/*
 * Paints brush strokes into the pixel mask of the selected layer. assertToolEnabled rejects a
 * missing selection or a group. applyDrawable relies on those checks: it adds an empty pixel mask
 * on first use, rasterizes the stroke clipped by the selection region, and pushes a history step.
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

public class ToolDrawOnMask extends ToolDrawer {
    public ToolDrawOnMask(Editor editor, Transformable pads) {
        super(editor, pads);
    }

    @Override
    public void assertToolEnabled() throws ToolDisabledException {
        // These checks are the preconditions of applyDrawable, which calls getSelection without a
        // null test.
        Layer layer = getProjectContext().getSelection();
        if (layer == null) {
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_err_no_selected_layer);
        } else if (layer instanceof LayerGroup) {
            throw new ToolDisabledException(getContext(), R.string.tool_disabled_layer_group_selected);
        }
    }

    @Override
    protected SerializablePaint buildPaint() {
        return getSettings().buildStroke(StrokeRecepientType.mask, StrokeType.brush);
    }

    @Override
    protected Previewer buildPreviewer() {
        // The first flag is false for both mask tools and true for both image tools.
        return getProjectContext().getDrawHelper().buildDrawablePreviewer(false, true);
    }

    @Override
    public void applyDrawable(CanvasDrawable drawable) {
        // A layer without a mask gets a new empty LayerPixelMask before the stroke, so
        // applyOnSelectedMask finds one.
        if (getProjectContext().getSelection().getPixelMask() == null)
            getProjectContext().getSelection().setPixelMask(new LayerPixelMask());
        SerializableRegion clipper = getProjectContext().getClipper();
        LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
        // The clipper is handed over as a new region built from it, or null when there is no
        // selection.
        rasterizer.applyOnSelectedMask(drawable, clipper == null ? null : new SerializableRegion(clipper));
        getProjectContext().pushHistory(ProjectHistoryType.stroke_added);
    }
}
