/*
 * Paints brush strokes into an image layer, creating one when the selection cannot take pixels
 * directly. The stroke is rasterized on whichever layer is selected after that, clipped by the
 * current selection region, and then a history step is pushed.
 */
package com.fenlerel.msgs.editor.tools;

import com.fenlerel.msgs.common.drawable.CanvasDrawable;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.LayerNamePreffix;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.StrokeRecepientType;
import com.fenlerel.msgs.editor.settings.StrokeType;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;

public class ToolDrawOnImage extends ToolDrawer {
    public ToolDrawOnImage(Editor editor, Transformable pads) {
        super(editor, pads);
    }

    /**
     * Never throws, because applyDrawable makes a target layer itself when none fits.
     */
    @Override
    public void assertToolEnabled() throws ToolDisabledException {
    }

    @Override
    protected SerializablePaint buildPaint() {
        return getSettings().buildStroke(StrokeRecepientType.image, StrokeType.brush);
    }

    @Override
    protected Previewer buildPreviewer() {
        return getProjectContext().getDrawHelper().buildDrawablePreviewer(true, true);
    }

    @Override
    public void applyDrawable(CanvasDrawable drawable) {
        Layer layer = getProjectContext().getSelection();
        LayerGroup root = getProjectContext().getProject().getRoot();
        // With no selected layer or a hidden one, a new image layer named by the root is added to
        // the root and selected. Since that layer is a LayerImage, the next check is then skipped.
        if (layer == null || !layer.isVisibleInProject()) {
            LayerImage image = new LayerImage(root.getUniqueName(LayerNamePreffix.Image));
            root.add(image);
            getProjectContext().setSelectedLayer(image);
            layer = image;
        }

        if (!(layer instanceof LayerImage)) {
            LayerImage image = new LayerImage(root.getUniqueName(LayerNamePreffix.Image));
            // The new layer goes at the next index in the same parent: a selected layer at index 2
            // gets the new one at index 3.
            layer.getParent().add(image, layer.getInParentIndex() + 1);
            getProjectContext().setSelectedLayer(image);
        }

        SerializableRegion clipper = getProjectContext().getClipper();
        LayersRasterizer rasterizer = new LayersRasterizer(getProjectContext());
        // applyOnSelectedLayer works on the current selection, so any new layer must be selected
        // before this call. Null is passed when there is no clipper.
        rasterizer.applyOnSelectedLayer(drawable, clipper == null ? null : new SerializableRegion(clipper));

        getProjectContext().pushHistory(ProjectHistoryType.stroke_added);
    }
}
