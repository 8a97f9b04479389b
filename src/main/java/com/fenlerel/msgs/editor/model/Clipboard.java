/*
 * Clipboard entries for the layer editor. The abstract base keeps an Android context and looks up
 * the project, selection and selected layers through ProjectContext on each call. Each nested
 * subclass stores one kind of copied content and applies it in paste(). Entries that carry layers
 * insert full copies after the selection through the shared pasteOnDestination helpers. Property
 * entries for opacity, mask and blend mode walk the selection, recursing into groups, and set the
 * property on each non-group layer. Most paste methods push a paste history entry after changing
 * the project.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerEffect;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.LayerNamePreffix;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.classic.ProjectContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Clipboard {
	
    public static final MsgsLogger logger = MsgsLogger.get(Clipboard.class);
    /**
     * Used only to resolve the ProjectContext on each call rather than caching it.
     */
    private Context context;

    protected Clipboard(Context context) {
        this.context = context;
    }

    public ProjectContext getProjectContext() {
        return ProjectContext.get(context);
    }

    public List<Layer> getSelectedLayers() {
        return getProjectContext().getSelectionUtil().getSelectedLayers();
    }

    public Layer getSelectedLayer() {
        return getProjectContext().getSelection();
    }

    public abstract boolean canPaste();

    public abstract void paste();

    /**
     * Picks the insertion point from the selection. With nothing selected, the layers go to the
     * end of the root group. With one selected group, they go to the end of that group. With one
     * selected non-group, they go right after it in its parent. With several selected, they go
     * right after the one that comes latest in the flattened project order. Returns the id of the
     * last pasted copy, or null when nothing was pasted.
     */
    public String pasteOnDestination(List<Layer> destination, List<Layer> layers) {
        String newSelectionId = null;
        if (destination.size() == 0) {
            LayerGroup root = getProjectContext().getProject().getRoot();
            newSelectionId = pasteOnDestination(root, root.getLayers().size(), layers);
        } else if (destination.size() == 1) {
            Layer layerDst = destination.get(0);
            if (layerDst instanceof LayerGroup)
                newSelectionId = pasteOnDestination((LayerGroup)layerDst, ((LayerGroup)layerDst).getLayers().size() , layers);
            else
                newSelectionId = pasteOnDestination(layerDst.getParent(), layerDst.getInParentIndex() + 1, layers);
        } else {
            // The flat list gives one order across nested groups. For example, selections at flat
            // indices 2 and 5 make the paste go after the layer at 5. Selected layers missing from
            // the list are skipped, and if none is found nothing is pasted and null is returned.
            List<Layer> prjLayers = getProjectContext().getProject().getRoot().getFlat(true);
            int maxIndex = -1;
            for (Layer layer : destination){
                int index = prjLayers.indexOf(layer);
                if (index > maxIndex)
                    maxIndex = index;
            }
            if (maxIndex >= 0) {
                Layer maxLayer = prjLayers.get(maxIndex);
                newSelectionId = pasteOnDestination(maxLayer.getParent(), maxLayer .getInParentIndex() + 1, layers);
            }
        }
        return newSelectionId;
    }

    /**
     * Inserts a full copy of each layer rather than the stored instance, so one entry can be
     * pasted repeatedly. The index grows after each insert to keep clipboard order: pasting A and
     * B at index 3 puts A at 3 and B at 4. An empty list returns null.
     */
    public String pasteOnDestination(LayerGroup parent, int index, List<Layer> layers) {
        String newSelectionId = null;
        for (Layer layer : layers) {
            Layer newLayer = layer.createFullCopy();
            parent.add(newLayer, index++);
            newSelectionId = newLayer.getId();
        }
        return newSelectionId;
    }

    /**
     * Pastes an image resource as a new image layer centered on the clipper region, or on the
     * whole canvas when no clipper is set.
     */
    public static class ClipboardClipper extends Clipboard {

        protected CanvasDrawableResource source;
        
        public ClipboardClipper(Context context, CanvasDrawableResource resource) {
            super(context);
            this.source = resource;
        }

        @Override
        public boolean canPaste() {
            return this.getProjectContext() != null;
        }

        @Override
        public void paste() {
            Project prj = this.getProjectContext().getProject();
            SerializableRegion clipper = this.getProjectContext().getClipper();
            // The position change below is applied to this new drawable built from the source's
            // position and resource, not to source itself.
            CanvasDrawableResource image = new CanvasDrawableResource(source.getPosition(), source.getResource());
            
            RectF currentImageBounds = GeometryUtils.getBounds(image);
            // Without a clipper the target is the full project rectangle. For example, a 1000x800
            // project gives a target center of (500,400).
            RectF selectionBounds = clipper == null ? new RectF(0,0,prj.getWidth(), prj.getHeight()) : clipper.getOuterBounds();
            // The point pair maps the image's bounds center onto the target center, and the result
            // is combined with the image's existing position. For example, an image centered at
            // (100,50) with a target at (500,400) is moved by (400,350).
            image.setPosition(MatrixUtils.concat(
                    image.getPosition(),
                    MatrixUtils.poly2poly(
                            new float[] {
                                    currentImageBounds.centerX(), currentImageBounds.centerY(),
                                    selectionBounds.centerX(), selectionBounds.centerY()
                                        }
            )));
            
            // The new layer starts with an identity matrix and a unique name with the Image
            // prefix; its pixels come from rasterizing the positioned drawable into it.
            LayerImage newLayer = new LayerImage(new Matrix(), prj.getRoot().getUniqueName(LayerNamePreffix.Image));
            
            new LayersRasterizer(getProjectContext()).applyOnLayer(newLayer, image, null);
            Layer selection = this.getProjectContext().getSelection();
            // The new layer goes right after the selected layer in that layer's parent, or at the
            // end of the root group when nothing is selected.
            if (selection != null){
                selection.getParent().add(newLayer, selection.getInParentIndex() + 1);
            } else {
                prj.getRoot().add(newLayer);
            }
            // The new layer becomes the selection, and the clipper is reset to null.
            this.getProjectContext().setSelectedLayer(newLayer);
            this.getProjectContext().setClipper(null);
        }
        
    }
    public static class ClipboardAdjustment extends Clipboard {

        private LayerEffect effect;

        protected ClipboardAdjustment(Context context, LayerEffect adj) {
            super(context);
            // The effect is copied once when captured and again on each paste, so neither the
            // source layer nor any pasted layer shares the stored instance.
            this.effect = adj.createCopy();
        }

        @Override
        public boolean canPaste() {
            // Requires a selected layer that is not a group; paste applies the effect only to that
            // single layer from getSelection.
            return getSelectedLayer() != null && (!(getSelectedLayer() instanceof LayerGroup));
        }

        @Override
        public void paste() {
            Layer layer = getSelectedLayer();
            layer.setEffect(effect.createCopy());
        }
    }

    public static class ClipboardLayers extends Clipboard {

        protected List<Layer> layers = new ArrayList<Layer>();

        public ClipboardLayers(Context context, List<Layer> layers) {
            super(context);
            this.layers = layers;
        }

        @Override
        public boolean canPaste() {
            return true;
        }

        /**
         * The history entry is pushed after the layers are inserted and before the selection
         * changes. The selection then moves to the last pasted copy, or is cleared when nothing
         * was inserted.
         */
        @Override
        public void paste() {
            List<Layer> selectedLayers = getSelectedLayers();
            String newSelectionId = pasteOnDestination(selectedLayers,layers);

            getProjectContext().pushHistory(ProjectHistoryType.paste);

            if (newSelectionId != null){
                getProjectContext().getSelectionUtil().select(newSelectionId);
            } else {
                getProjectContext().getSelectionUtil().clearAll();
            }
        }
    }

    public static class ClipboardData extends Clipboard {

        private Layer layerCopy;

        public ClipboardData(Context context, Layer layerCopy) {
            super(context);
            this.layerCopy = layerCopy;
        }

        @Override
        public boolean canPaste() {
            return true;
        }

        @Override
        public void paste() {
            List<Layer> selectedLayers = getSelectedLayers();
            // The single stored layer is wrapped in a list so it follows the same destination
            // rules as ClipboardLayers; the returned id is not used, so the selection stays as it
            // was.
            pasteOnDestination(selectedLayers, Arrays.asList(layerCopy));
        	getProjectContext().pushHistory(ProjectHistoryType.paste);
        }
    }

    public static class ClipboardOpacity extends Clipboard {

        private int alpha;

        public ClipboardOpacity(Context context, int alpha) {
            super(context);
            this.alpha = alpha;
        }

        @Override
        public boolean canPaste() {
            return getSelectedLayer() != null && (!(getSelectedLayer() instanceof LayerGroup));
        }

        @Override
        public void paste() {
            List<Layer> selectedLayers = getSelectedLayers();

            paste(selectedLayers);
            getProjectContext().pushHistory(ProjectHistoryType.paste);
        }

        /**
         * Recurses into groups, so a selected group sets alpha on each of its non-group
         * descendants rather than on itself. For example, a group holding two images and a nested
         * group with one text layer updates all three.
         */
        private void paste(List<Layer> selectedLayers) {
            for (Layer selectedLayer : selectedLayers) {
                if (selectedLayer instanceof LayerGroup)
                    paste(((LayerGroup) selectedLayer).getLayers());
                else
                    selectedLayer.setAlpha(this.alpha);
            }
        }
    }

    public static class ClipboardMask extends Clipboard {

        private LayerPixelMask pixelMask;

        public ClipboardMask(Context context, LayerPixelMask adj) {
            super(context);
            this.pixelMask = adj;
        }

        @Override
        public boolean canPaste() {
            return getSelectedLayer() != null && (!(getSelectedLayer() instanceof LayerGroup));
        }

        @Override
        public void paste() {
            List<Layer> selectedLayers = getSelectedLayers();

            paste(selectedLayers);
            getProjectContext().pushHistory(ProjectHistoryType.paste);
        }

        /**
         * Each non-group target, found by the same recursive walk, receives its own full copy of
         * the stored mask.
         */
        private void paste(List<Layer> selectedLayers) {
            for (Layer selectedLayer : selectedLayers) {
                if (selectedLayer instanceof LayerGroup)
                    paste(((LayerGroup) selectedLayer).getLayers());
                else
                    selectedLayer.setPixelMask((LayerPixelMask) pixelMask.createFullCopy());
            }
        }
    }

    public static class ClipboardBlend extends Clipboard {

        private BlendMode blendMode;

        public ClipboardBlend(Context context, BlendMode blendMode) {
            super(context);
            this.blendMode = blendMode;
        }

        @Override
        public boolean canPaste() {
            return true;
        }

        /**
         * The history entry is pushed even when the selection is empty and no layer changed.
         */
        @Override
        public void paste() {
            List<Layer> selectedLayers = getSelectedLayers();

            paste(selectedLayers);
            getProjectContext().pushHistory(ProjectHistoryType.paste);
        }

        /**
         * The one stored BlendMode value is assigned to every non-group layer reached, descending
         * through groups.
         */
        private void paste(List<Layer> selectedLayers) {
            for (Layer selectedLayer : selectedLayers) {
                if (selectedLayer instanceof LayerGroup)
                    paste(((LayerGroup) selectedLayer).getLayers());
                else
                    selectedLayer.setBlendMode(blendMode);
            }
        }
    }

}
